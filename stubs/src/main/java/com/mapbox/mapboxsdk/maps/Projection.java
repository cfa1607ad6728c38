// Stand-in for the Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.maps.Projection): Web Mercator from latitude and
// longitude to the pixels of the map view, for the map's current camera (512 px tiles, no rotation or tilt).
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Projection {
    static final double TILE_SIZE = 512;

    private final MapboxMap map;
    private final MapView mapView;

    Projection(MapboxMap map, MapView mapView) {
        this.map = map;
        this.mapView = mapView;
    }

    public PointF toScreenLocation(LatLng location) {
        double scale = TILE_SIZE * Math.pow(2, map.getCameraPosition().zoom);
        LatLng target = map.getCameraPosition().target;
        double x = (mercatorX(location.getLongitude()) - mercatorX(target.getLongitude())) * scale;
        double y = (mercatorY(location.getLatitude()) - mercatorY(target.getLatitude())) * scale;
        return new PointF((float) (mapView.getWidth() / 2.0 + x), (float) (mapView.getHeight() / 2.0 + y));
    }

    /** The inverse of toScreenLocation, for taps on the view. */
    LatLng fromScreenLocation(float x, float y) {
        double scale = TILE_SIZE * Math.pow(2, map.getCameraPosition().zoom);
        LatLng target = map.getCameraPosition().target;
        double mx = mercatorX(target.getLongitude()) + (x - mapView.getWidth() / 2.0) / scale;
        double my = mercatorY(target.getLatitude()) + (y - mapView.getHeight() / 2.0) / scale;
        return new LatLng(latitudeOf(my), mx * 360 - 180);
    }

    /** 0 at longitude -180, 1 at 180. */
    static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** 0 at the north edge of the Mercator square, 1 at the south edge. */
    static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude)));
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
    }

    static double latitudeOf(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }
}
