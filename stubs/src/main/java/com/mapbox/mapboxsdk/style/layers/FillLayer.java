// Stand-in for the Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.style.layers.FillLayer): filled polygons of the
// features of a source.
package com.mapbox.mapboxsdk.style.layers;

public class FillLayer extends Layer {
    public FillLayer(String id, String sourceId) {
        super(id, sourceId);
    }

    public FillLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }
}
