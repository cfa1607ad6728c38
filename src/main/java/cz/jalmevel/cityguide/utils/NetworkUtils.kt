/*
 * Reports whether a network connection is currently up, for a given context or, through isOnline,
 * for the app context.
 */
package cz.jalmevel.cityguide.utils

import android.content.Context
import android.net.ConnectivityManager

import cz.jalmevel.et_kutils.appContext

@Deprecated("Pouzivej NetworkUtils z et-kutils")
class NetworkUtils {
    companion object {
        fun checkConnection(context: Context): Boolean {
            //Check Connection
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            // If the service is not a ConnectivityManager, the `as?` cast gives null and the check
            // returns false.
            val activeNetwork = (manager as? ConnectivityManager)?.activeNetworkInfo

            return activeNetwork != null && activeNetwork.isConnected
        }

        val isOnline: Boolean
            get() = checkConnection(appContext)
    }
}
