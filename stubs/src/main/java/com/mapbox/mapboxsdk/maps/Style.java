// Stand-in for the Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.maps.Style): a map style kept in memory: its URI
// or JSON, its sources, its layers (bottom to top) and its images. A style given as JSON or as an http(s),
// asset:// or file:// URI is read and the GeoJSON sources and the layers of its JSON are taken over; a
// mapbox:// style (Mapbox's servers) loads as an empty style.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.GeometryCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.MultiLineString;
import com.mapbox.geojson.MultiPoint;
import com.mapbox.geojson.MultiPolygon;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Style {
    private final Builder builder;
    private String json;
    private boolean fullyLoaded;
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final List<Layer> layers = new ArrayList<>();
    private final Map<String, Bitmap> images = new HashMap<>();

    Style(Builder builder) {
        this.builder = builder;
        this.json = builder.json;
    }

    public String getUri() {
        return builder.uri;
    }

    public String getJson() {
        return json;
    }

    public boolean isFullyLoaded() {
        return fullyLoaded;
    }

    public void addImage(String name, Bitmap image) {
        images.put(name, image);
    }

    public void addSource(Source source) {
        if (sources.containsKey(source.getId())) {
            throw new IllegalStateException("Source " + source.getId() + " already exists");
        }
        sources.put(source.getId(), source);
    }

    public Source getSource(String id) {
        return sources.get(id);
    }

    public void addLayer(Layer layer) {
        checkNewLayer(layer);
        layers.add(layer);
    }

    /** Adds the layer just below the layer named below, or on top when there is no such layer. */
    public void addLayerBelow(Layer layer, String below) {
        checkNewLayer(layer);
        Layer belowLayer = getLayer(below);
        layers.add(belowLayer != null ? layers.indexOf(belowLayer) : layers.size(), layer);
    }

    public Layer getLayer(String id) {
        for (Layer layer : layers) {
            if (layer.getId().equals(id)) return layer;
        }
        return null;
    }

    private void checkNewLayer(Layer layer) {
        if (getLayer(layer.getId()) != null) {
            throw new IllegalStateException("Layer " + layer.getId() + " already exists");
        }
    }

    /** The layers from the top one down, as a tap meets them. */
    List<Layer> layersTopDown() {
        List<Layer> list = new ArrayList<>(layers);
        java.util.Collections.reverse(list);
        return list;
    }

    /** Takes the style JSON read for this style (null for an empty style) and marks the style loaded. */
    void load(String json, Map<String, FeatureCollection> sourceData) throws JSONException {
        this.json = json;
        if (json != null) {
            JSONObject root = new JSONObject(json);
            JSONObject sourcesJson = root.optJSONObject("sources");
            if (sourcesJson != null) {
                for (java.util.Iterator<String> it = sourcesJson.keys(); it.hasNext(); ) {
                    String id = it.next();
                    FeatureCollection data = sourceData.get(id);
                    if (data != null) addSource(new GeoJsonSource(id, data));
                }
            }
            JSONArray layersJson = root.optJSONArray("layers");
            for (int i = 0; layersJson != null && i < layersJson.length(); i++) {
                JSONObject layerJson = layersJson.getJSONObject(i);
                String id = layerJson.getString("id");
                String sourceId = layerJson.optString("source", null);
                String type = layerJson.optString("type");
                Layer layer = "symbol".equals(type) ? new SymbolLayer(id, sourceId)
                        : "line".equals(type) ? new LineLayer(id, sourceId)
                        : "fill".equals(type) ? new FillLayer(id, sourceId)
                        : new StyleLayer(id, sourceId);
                JSONObject layout = layerJson.optJSONObject("layout");
                if (layout != null && layout.has("visibility")) {
                    layer.setProperties(PropertyFactory.visibility(layout.getString("visibility")));
                }
                addLayer(layer);
            }
        }
        fullyLoaded = true;
    }

    /**
     * The GeoJSON data of the style's geojson sources: inline data as it stands, a data URL read with the
     * reader given (this runs off the main thread).
     */
    static Map<String, FeatureCollection> readSourceData(String json, UriReader reader) throws Exception {
        Map<String, FeatureCollection> result = new HashMap<>();
        if (json == null) return result;
        JSONObject sourcesJson = new JSONObject(json).optJSONObject("sources");
        if (sourcesJson == null) return result;
        for (java.util.Iterator<String> it = sourcesJson.keys(); it.hasNext(); ) {
            String id = it.next();
            JSONObject source = sourcesJson.getJSONObject(id);
            if (!"geojson".equals(source.optString("type")) || !source.has("data")) continue;
            Object data = source.get("data");
            String geoJson = data instanceof String ? reader.read((String) data) : data.toString();
            result.put(id, toFeatureCollection(geoJson));
        }
        return result;
    }

    private static FeatureCollection toFeatureCollection(String geoJson) throws JSONException {
        String type = new JSONObject(geoJson).getString("type");
        switch (type) {
            case "FeatureCollection":
                return FeatureCollection.fromJson(geoJson);
            case "Feature":
                return FeatureCollection.fromFeature(Feature.fromJson(geoJson));
            default:
                return FeatureCollection.fromFeature(Feature.fromGeometry(geometryFromJson(type, geoJson)));
        }
    }

    private static Geometry geometryFromJson(String type, String geoJson) {
        switch (type) {
            case "Point": return Point.fromJson(geoJson);
            case "MultiPoint": return MultiPoint.fromJson(geoJson);
            case "LineString": return LineString.fromJson(geoJson);
            case "MultiLineString": return MultiLineString.fromJson(geoJson);
            case "Polygon": return Polygon.fromJson(geoJson);
            case "MultiPolygon": return MultiPolygon.fromJson(geoJson);
            default: return GeometryCollection.fromJson(geoJson);
        }
    }

    interface UriReader {
        String read(String uri) throws Exception;
    }

    /** A layer of a type the map fragments never build themselves (background, raster, circle...). */
    private static final class StyleLayer extends Layer {
        StyleLayer(String id, String sourceId) {
            super(id, sourceId);
        }
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    public static class Builder {
        private String uri;
        private String json;

        public Builder fromUri(String uri) {
            this.uri = uri;
            return this;
        }

        public Builder fromJson(String json) {
            this.json = json;
            return this;
        }
    }
}
