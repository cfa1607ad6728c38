// Stand-in for the Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.style.layers.LineLayer): lines of the features of
// a source.
package com.mapbox.mapboxsdk.style.layers;

public class LineLayer extends Layer {
    public LineLayer(String id, String sourceId) {
        super(id, sourceId);
    }
}
