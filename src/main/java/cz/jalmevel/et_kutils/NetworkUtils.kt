package cz.jalmevel.et_kutils

import android.content.Context
import android.net.ConnectivityManager

class NetworkUtils {
    companion object {
        /**
         * Ověření, zda je telefon v online režimu
         */
        @Suppress("DEPRECATION")
        fun checkConnection(context: Context): Boolean {
            // With the safe cast, a missing service gives null and the check returns false.
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val netInfo = cm?.activeNetworkInfo
            return netInfo != null && netInfo.isConnected
        }

        /**
         * Ověření, zda je telefon v online režimu
         */
        val isOnline: Boolean
            get() {
                // Relies on appContext being initialised first.
                return NetworkUtils.checkConnection(appContext)
            }

    }
}
