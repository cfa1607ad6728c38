// Stand-in for the Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.maps.OnMapReadyCallback): told when the map of a
// MapView is ready.
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}
