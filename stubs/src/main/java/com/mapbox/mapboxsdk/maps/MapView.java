// Stand-in for the Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.maps.MapView): the SDK renders with native code
// that cannot run on the host JVM, so this is a plain FrameLayout holding a MapboxMap (camera, style, sources,
// layers and symbols in memory) and telling its listeners when styles load or fail and the camera changes.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private static final String STATE_CAMERA_LATITUDE = "mapbox_cameraLatitude";
    private static final String STATE_CAMERA_LONGITUDE = "mapbox_cameraLongitude";
    private static final String STATE_CAMERA_ZOOM = "mapbox_cameraZoom";

    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MapboxMap mapboxMap = new MapboxMap(this);
    private final List<OnDidFailLoadingMapListener> didFailLoadingMapListeners = new ArrayList<>();
    private final List<OnDidFinishLoadingStyleListener> didFinishLoadingStyleListeners = new ArrayList<>();
    private final List<OnDidFinishLoadingMapListener> didFinishLoadingMapListeners = new ArrayList<>();
    private final List<OnCameraDidChangeListener> cameraDidChangeListeners = new ArrayList<>();
    private final GestureDetector gestureDetector;
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                mapboxMap.onTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    /** Taps on the map go to the map's click listeners. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only single taps are handled, so no pan or pinch gesture moves the camera, unlike the
        // SDK's map view.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /** Restores the camera saved by onSaveInstanceState. */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_CAMERA_ZOOM)) {
            mapboxMap.setCameraPosition(new CameraPosition(new LatLng(
                    savedInstanceState.getDouble(STATE_CAMERA_LATITUDE),
                    savedInstanceState.getDouble(STATE_CAMERA_LONGITUDE)),
                    savedInstanceState.getDouble(STATE_CAMERA_ZOOM)));
        }
    }

    /**
     * These lifecycle calls are empty in this stub, while in the SDK they start, pause and stop
     * the renderer.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    /** After this the map calls back no more: pending map-ready and style-load callbacks are dropped. */
    public void onDestroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        mapboxMap.onDestroy();
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        outState.putDouble(STATE_CAMERA_LATITUDE, camera.target.getLatitude());
        outState.putDouble(STATE_CAMERA_LONGITUDE, camera.target.getLongitude());
        outState.putDouble(STATE_CAMERA_ZOOM, camera.zoom);
    }

    /** Hands the map to the callback on the main looper. */
    public void getMapAsync(OnMapReadyCallback callback) {
        mainHandler.post(() -> {
            if (!destroyed) callback.onMapReady(mapboxMap);
        });
    }

    public void addOnDidFailLoadingMapListener(OnDidFailLoadingMapListener listener) {
        didFailLoadingMapListeners.add(listener);
    }

    public void addOnDidFinishLoadingStyleListener(OnDidFinishLoadingStyleListener listener) {
        didFinishLoadingStyleListeners.add(listener);
    }

    public void addOnDidFinishLoadingMapListener(OnDidFinishLoadingMapListener listener) {
        didFinishLoadingMapListeners.add(listener);
    }

    public void addOnCameraDidChangeListener(OnCameraDidChangeListener listener) {
        cameraDidChangeListeners.add(listener);
    }

    void onDidFailLoadingMap(String errorMessage) {
        for (OnDidFailLoadingMapListener listener : new ArrayList<>(didFailLoadingMapListeners)) {
            listener.onDidFailLoadingMap(errorMessage);
        }
    }

    void onDidFinishLoadingStyle() {
        for (OnDidFinishLoadingStyleListener listener : new ArrayList<>(didFinishLoadingStyleListeners)) {
            listener.onDidFinishLoadingStyle();
        }
    }

    void onDidFinishLoadingMap() {
        for (OnDidFinishLoadingMapListener listener : new ArrayList<>(didFinishLoadingMapListeners)) {
            listener.onDidFinishLoadingMap();
        }
    }

    void onCameraDidChange(boolean animated) {
        for (OnCameraDidChangeListener listener : new ArrayList<>(cameraDidChangeListeners)) {
            listener.onCameraDidChange(animated);
        }
    }

    public interface OnDidFailLoadingMapListener {
        void onDidFailLoadingMap(String errorMessage);
    }

    public interface OnDidFinishLoadingStyleListener {
        void onDidFinishLoadingStyle();
    }

    public interface OnDidFinishLoadingMapListener {
        void onDidFinishLoadingMap();
    }

    public interface OnCameraDidChangeListener {
        void onCameraDidChange(boolean animated);
    }
}
