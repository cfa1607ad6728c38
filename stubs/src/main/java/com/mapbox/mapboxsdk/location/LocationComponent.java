// Stand-in for the Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.location.LocationComponent): the user's location
// on the map. Nothing is drawn; once activated and enabled it follows the location engine (mapbox-android-core)
// and keeps the last location it reported.
package com.mapbox.mapboxsdk.location;

import android.location.Location;
import android.os.Looper;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;

public final class LocationComponent {
    private static final long UPDATE_INTERVAL_MS = 1000;

    private boolean activated;
    private boolean enabled;
    private LocationEngine locationEngine;
    private Location lastKnownLocation;

    private final LocationEngineCallback<LocationEngineResult> callback = new LocationEngineCallback<LocationEngineResult>() {
        @Override
        public void onSuccess(LocationEngineResult result) {
            if (result != null && result.getLastLocation() != null) lastKnownLocation = result.getLastLocation();
        }

        @Override
        public void onFailure(Exception exception) {
        }
    };

    public LocationComponent() {
    }

    /**
     * The style in the options is ignored here, while the SDK rejects a style that is not fully
     * loaded and draws the location in it.
     */
    public void activateLocationComponent(LocationComponentActivationOptions options) {
        locationEngine = options.locationEngine() != null ? options.locationEngine()
                : LocationEngineProvider.getBestLocationEngine(options.context());
        activated = true;
    }

    public boolean isLocationComponentActivated() {
        return activated;
    }

    public boolean isLocationComponentEnabled() {
        return enabled;
    }

    /** Enabling starts following the engine (it needs the location permission); disabling stops it. */
    public void setLocationComponentEnabled(boolean isEnabled) {
        // The SDK throws its LocationComponentNotInitializedException here; this stub throws
        // IllegalStateException instead.
        if (!activated) {
            throw new IllegalStateException("The LocationComponent has to be activated first");
        }
        if (isEnabled && !enabled) {
            locationEngine.getLastLocation(callback);
            locationEngine.requestLocationUpdates(new LocationEngineRequest.Builder(UPDATE_INTERVAL_MS).build(),
                    callback, Looper.getMainLooper());
        } else if (!isEnabled && enabled) {
            locationEngine.removeLocationUpdates(callback);
        }
        enabled = isEnabled;
    }

    public Location getLastKnownLocation() {
        return lastKnownLocation;
    }

    public LocationEngine getLocationEngine() {
        return locationEngine;
    }
}
