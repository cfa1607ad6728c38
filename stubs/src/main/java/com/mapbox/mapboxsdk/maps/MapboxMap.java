// Stand-in for the Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.maps.MapboxMap): the map of a MapView, kept in
// memory: the camera, the style (loaded off the main thread and announced on the main looper), the UI switches,
// the location component and the listeners. With nothing rendered, queryRenderedFeatures hit-tests the
// features of the GeoJSON sources of the visible layers asked for, projected onto the view's pixels.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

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
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MapboxMap {
    static final double MAX_ZOOM = 22;
    /** How far from a feature's geometry, in dp, a tap still hits it. */
    private static final float HIT_RADIUS_DP = 20;
    private static final ExecutorService STYLE_LOADER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "mapbox-style-loader");
        thread.setDaemon(true);
        return thread;
    });

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection;
    private final LocationComponent locationComponent;
    private final List<OnMapClickListener> mapClickListeners = new ArrayList<>();
    private final List<OnCameraMoveListener> cameraMoveListeners = new ArrayList<>();
    private final List<Style.OnStyleLoaded> styleLoadedCallbacks = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private Style style;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
        this.projection = new Projection(this, mapView);
        this.locationComponent = new LocationComponent();
    }

    // camera

    public final CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** Moves the camera there; a position without a target (or zoom) keeps the current one. */
    public void setCameraPosition(CameraPosition position) {
        LatLng target = position.target != null ? position.target : cameraPosition.target;
        double zoom = position.zoom >= 0 ? Math.min(position.zoom, MAX_ZOOM) : cameraPosition.zoom;
        cameraPosition = new CameraPosition(target, zoom);
        for (OnCameraMoveListener listener : new ArrayList<>(cameraMoveListeners)) {
            listener.onCameraMove();
        }
        mapView.onCameraDidChange(false);
    }

    public final void moveCamera(CameraUpdate update) {
        moveCamera(update, null);
    }

    public final void moveCamera(CameraUpdate update, CancelableCallback callback) {
        setCameraPosition(update.getCameraPosition(this));
        if (callback != null) callback.onFinish();
    }

    public final void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /** Nothing is drawn, so the camera is at its goal at once; the callback hears of it on the main looper. */
    public final void animateCamera(CameraUpdate update, CancelableCallback callback) {
        setCameraPosition(update.getCameraPosition(this));
        if (callback != null) mainHandler.post(callback::onFinish);
    }

    /**
     * The duration is ignored and the camera jumps at once, where the SDK animates over
     * durationMs.
     */
    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        animateCamera(update, callback);
    }

    /** The camera that shows the bounds within the view less the padding (left, top, right, bottom). */
    public CameraPosition getCameraForLatLngBounds(LatLngBounds bounds, int[] padding) {
        double west = Projection.mercatorX(bounds.getLonWest());
        double east = Projection.mercatorX(bounds.getLonEast());
        double north = Projection.mercatorY(bounds.getLatNorth());
        double south = Projection.mercatorY(bounds.getLatSouth());
        double width = Math.max(1, mapView.getWidth() - padding[0] - padding[2]);
        double height = Math.max(1, mapView.getHeight() - padding[1] - padding[3]);
        double zoom = MAX_ZOOM;
        if (east > west) zoom = Math.min(zoom, log2(width / ((east - west) * Projection.TILE_SIZE)));
        if (south > north) zoom = Math.min(zoom, log2(height / ((south - north) * Projection.TILE_SIZE)));
        LatLng center = new LatLng(Projection.latitudeOf((north + south) / 2), (bounds.getLonWest() + bounds.getLonEast()) / 2);
        return new CameraPosition(center, Math.max(0, zoom));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    public Projection getProjection() {
        return projection;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        mapClickListeners.add(listener);
    }

    public void removeOnMapClickListener(OnMapClickListener listener) {
        mapClickListeners.remove(listener);
    }

    /** A tap on the view: the click listeners hear of it in turn until one consumes it. */
    void onTap(float x, float y) {
        LatLng point = projection.fromScreenLocation(x, y);
        for (OnMapClickListener listener : new ArrayList<>(mapClickListeners)) {
            if (listener.onMapClick(point)) break;
        }
    }

    public void addOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListeners.add(listener);
    }

    // style

    public void setStyle(String uri) {
        setStyle(new Style.Builder().fromUri(uri), null);
    }

    public void setStyle(String uri, Style.OnStyleLoaded callback) {
        setStyle(new Style.Builder().fromUri(uri), callback);
    }

    public void setStyle(Style.Builder builder) {
        setStyle(builder, null);
    }

    /**
     * Replaces the style. The new one is read off the main thread; on the main looper it is then marked
     * loaded, the MapView's style listeners run, then the callback and the getStyle waiters, then the
     * MapView's map-loaded listeners. A style that cannot be read fails the map load instead.
     */
    public void setStyle(Style.Builder builder, Style.OnStyleLoaded callback) {
        Style newStyle = new Style(builder);
        style = newStyle;
        String uri = newStyle.getUri();
        String givenJson = newStyle.getJson();
        Context context = mapView.getContext();
        STYLE_LOADER.execute(() -> {
            String json;
            Map<String, FeatureCollection> sourceData;
            try {
                json = givenJson != null ? givenJson : readStyleUri(context, uri);
                sourceData = Style.readSourceData(json, u -> read(context, u));
            } catch (Exception e) {
                String message = "Failed to load the style " + (uri != null ? uri : "JSON") + ": " + e;
                mainHandler.post(() -> {
                    if (style == newStyle) mapView.onDidFailLoadingMap(message);
                });
                return;
            }
            mainHandler.post(() -> {
                if (style != newStyle) return;
                try {
                    newStyle.load(json, sourceData);
                } catch (Exception e) {
                    mapView.onDidFailLoadingMap("Failed to load the style: " + e);
                    return;
                }
                mapView.onDidFinishLoadingStyle();
                if (callback != null) callback.onStyleLoaded(newStyle);
                List<Style.OnStyleLoaded> waiting = new ArrayList<>(styleLoadedCallbacks);
                styleLoadedCallbacks.clear();
                for (Style.OnStyleLoaded waiter : waiting) waiter.onStyleLoaded(newStyle);
                mapView.onDidFinishLoadingMap();
            });
        });
    }

    public Style getStyle() {
        return style;
    }

    /** Calls back now when the style has loaded, else once it has. */
    public void getStyle(Style.OnStyleLoaded onStyleLoaded) {
        if (style != null && style.isFullyLoaded()) {
            onStyleLoaded.onStyleLoaded(style);
        } else {
            styleLoadedCallbacks.add(onStyleLoaded);
        }
    }

    /** mapbox:// styles live on Mapbox's servers: they load empty (null JSON). */
    private static String readStyleUri(Context context, String uri) throws Exception {
        if (uri == null || uri.startsWith("mapbox://")) return null;
        return read(context, uri);
    }

    private static String read(Context context, String uri) throws Exception {
        InputStream in;
        if (uri.startsWith("asset://")) {
            in = context.getAssets().open(uri.substring("asset://".length()));
        } else if (uri.startsWith("file://")) {
            in = new FileInputStream(Uri.parse(uri).getPath());
        } else {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            if (connection.getResponseCode() / 100 != 2) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode() + " for " + uri);
            }
            in = connection.getInputStream();
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    void onDestroy() {
        style = null;
        styleLoadedCallbacks.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }

    // features

    /**
     * The features that a tap at the point hits, top layer first: of the GeoJSON sources of the visible
     * layers named (all layers when none are named), passing the layer's filter.
     */
    public List<Feature> queryRenderedFeatures(PointF point, String... layerIds) {
        // The SDK queries what its renderer drew at that pixel, from any source type and with each
        // layer's own filter; here only GeoJSON sources count, only SymbolLayer filters apply, and
        // a tap within HIT_RADIUS_DP of a geometry hits it.
        List<Feature> result = new ArrayList<>();
        if (style == null) return result;
        float radius = HIT_RADIUS_DP * mapView.getResources().getDisplayMetrics().density;
        List<String> wanted = Arrays.asList(layerIds);
        for (Layer layer : style.layersTopDown()) {
            if (!wanted.isEmpty() && !wanted.contains(layer.getId())) continue;
            if ("none".equals(layer.getVisibility().getValue())) continue;
            Source source = layer.getSourceId() != null ? style.getSource(layer.getSourceId()) : null;
            if (!(source instanceof GeoJsonSource)) continue;
            List<Feature> features = ((GeoJsonSource) source).querySourceFeatures(
                    layer instanceof SymbolLayer ? ((SymbolLayer) layer).getFilter() : null);
            for (Feature feature : features) {
                if (feature.geometry() != null && hits(feature.geometry(), point, radius)) result.add(feature);
            }
        }
        return result;
    }

    private boolean hits(Geometry geometry, PointF point, float radius) {
        if (geometry instanceof Point) {
            PointF p = screen((Point) geometry);
            return Math.hypot(p.x - point.x, p.y - point.y) <= radius;
        } else if (geometry instanceof MultiPoint) {
            for (Point p : ((MultiPoint) geometry).coordinates()) if (hits(p, point, radius)) return true;
        } else if (geometry instanceof LineString) {
            return nearLine(((LineString) geometry).coordinates(), point, radius);
        } else if (geometry instanceof MultiLineString) {
            for (List<Point> line : ((MultiLineString) geometry).coordinates()) {
                if (nearLine(line, point, radius)) return true;
            }
        } else if (geometry instanceof Polygon) {
            return inPolygon(((Polygon) geometry).coordinates(), point, radius);
        } else if (geometry instanceof MultiPolygon) {
            for (List<List<Point>> polygon : ((MultiPolygon) geometry).coordinates()) {
                if (inPolygon(polygon, point, radius)) return true;
            }
        } else if (geometry instanceof GeometryCollection) {
            for (Geometry part : ((GeometryCollection) geometry).geometries()) if (hits(part, point, radius)) return true;
        }
        return false;
    }

    private PointF screen(Point point) {
        return projection.toScreenLocation(new LatLng(point.latitude(), point.longitude()));
    }

    private boolean nearLine(List<Point> line, PointF point, float radius) {
        for (int i = 0; i < line.size(); i++) {
            PointF a = screen(line.get(i));
            PointF b = i + 1 < line.size() ? screen(line.get(i + 1)) : a;
            double dx = b.x - a.x, dy = b.y - a.y;
            double length2 = dx * dx + dy * dy;
            double t = length2 == 0 ? 0 : Math.max(0, Math.min(1, ((point.x - a.x) * dx + (point.y - a.y) * dy) / length2));
            if (Math.hypot(a.x + t * dx - point.x, a.y + t * dy - point.y) <= radius) return true;
        }
        return false;
    }

    /** Inside the outer ring and outside the holes (even-odd over all rings), or near an edge. */
    private boolean inPolygon(List<List<Point>> rings, PointF point, float radius) {
        boolean inside = false;
        for (List<Point> ring : rings) {
            if (nearLine(ring, point, radius)) return true;
            for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
                PointF a = screen(ring.get(i));
                PointF b = screen(ring.get(j));
                if ((a.y > point.y) != (b.y > point.y) && point.x < (b.x - a.x) * (point.y - a.y) / (b.y - a.y) + a.x) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    /**
     * This stub never calls onCancel, because no camera move takes any time, while the SDK calls
     * it when another camera change interrupts an animation.
     */
    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }
}
