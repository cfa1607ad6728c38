package cz.jalmevel.cityguide.fragment

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * After a load that failed for want of a network: once a network is there again the screen shows
 * its data anew (showData), once; the waiting ends with the screen's view.
 */
fun BaseDynamicWidgetFragmentV2.registerRefreshObserver() {
    val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
    val main = Handler(Looper.getMainLooper())
    val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            runCatching { manager.unregisterNetworkCallback(this) }
            main.post { if (view != null) showData() }
        }
    }
    manager.registerNetworkCallback(NetworkRequest.Builder().build(), callback)
    viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) runCatching { manager.unregisterNetworkCallback(callback) }
    })
}
