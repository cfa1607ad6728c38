/*
 * Turns a Location from an intent extra into one address and reports it through a ResultReceiver
 * also taken from the intent. onHandleIntent reads both extras and stores the receiver in a field.
 * It then asks a Czech-locale Geocoder for at most one result and calls deliverResultToReceiver
 * with code 1 and an error key, or code 0 and the address lines.
 */
package cz.jalmevel.et_kutils

import android.app.IntentService
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.ResultReceiver

import java.io.IOException
import java.util.Locale

// Resolves a location to an address and sends it to the result receiver passed in the intent
class FetchAddressIntentService : IntentService("cz.jalmevel.et_kutils.FetchAddressIntentService") {

    /**
     * Assigned on each onHandleIntent before any result is sent; while it is null,
     * deliverResultToReceiver sends nothing.
     */
    var receiver: ResultReceiver? = null

    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) {
            return
        }

        val geocoder = Geocoder(this, Locale("cs", "CZ"))

        val location = intent.getParcelableExtra<Location>("cz.jalmevel.cityguide.locationaddress.LOCATION_DATA_EXTRA")
        receiver = intent.getParcelableExtra("cz.jalmevel.cityguide.locationaddress.RECEIVER")

        // Both start empty so the check below can tell cases apart: a geocoder exception leaves a
        // message set, while a lookup that matches nothing falls back to no_address_found.
        var addresses: List<Address> = emptyList()
        var errorMessage = ""

        try {
            addresses = geocoder.getFromLocation(
                location!!.latitude, location.longitude, 1) ?: emptyList()
        } catch (ioException: IOException) {
            errorMessage = "service_not_available"
        } catch (illegalArgumentException: IllegalArgumentException) {
            errorMessage = "invalid_lat_long_used"
        }

        if (addresses.isEmpty()) {
            if (errorMessage.isEmpty()) {
                errorMessage = "no_address_found"
            }
            deliverResultToReceiver(1, errorMessage)
        } else {
            val address = addresses[0]

            // The index range is inclusive, so a maxAddressLineIndex of 1 yields two lines joined
            // by one newline, and -1 yields an empty string.
            val addressFragments = (0..address.maxAddressLineIndex).map {
                address.getAddressLine(it)
            }

            deliverResultToReceiver(
                0,
                addressFragments.joinToString(separator = "\n")
            )
        }
    }

    private fun deliverResultToReceiver(resultCode: Int, message: String) {
        val bundle = Bundle().apply {
            putString("cz.jalmevel.cityguide.locationaddress.RESULT_DATA_KEY", message)
        }
        receiver?.send(resultCode, bundle)
    }
}
