// Stand-in for the Mapbox Maps SDK v9 (com.mapbox.mapboxsdk.net.ConnectivityReceiver): whether the device is
// online, from the ConnectivityManager.
package com.mapbox.mapboxsdk.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Unlike the SDK's class, this is no BroadcastReceiver; it hears no network changes and just
 * checks on each call.
 */
public class ConnectivityReceiver {
    private static ConnectivityReceiver instance;

    private final Context context;

    private ConnectivityReceiver(Context context) {
        this.context = context;
    }

    public static synchronized ConnectivityReceiver instance(Context context) {
        if (instance == null) instance = new ConnectivityReceiver(context.getApplicationContext());
        return instance;
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager != null ? manager.getActiveNetworkInfo() : null;
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
