package cz.jalmevel.cityguide.livedata

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import androidx.lifecycle.LiveData

/**
 * The device's position while observed, with the provider that gave it: the last known one first,
 * then each update. Needs the location permission (the forms ask for it first).
 */
class LocationLiveData(activity: Activity) : LiveData<Pair<String?, Location>>() {

    private val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private val listener = LocationListener { location -> value = location.provider to location }

    @SuppressLint("MissingPermission")
    override fun onActive() {
        val providers = locationManager.getProviders(true)
        providers.mapNotNull { locationManager.getLastKnownLocation(it) }.maxByOrNull { it.time }?.let { value = it.provider to it }
        providers.forEach { locationManager.requestLocationUpdates(it, 0L, 0f, listener) }
    }

    override fun onInactive() {
        locationManager.removeUpdates(listener)
    }
}
