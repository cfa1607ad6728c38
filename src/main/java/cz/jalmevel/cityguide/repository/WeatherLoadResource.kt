/*
 * Loads the weather for one position as a network-only call that yields a WeatherResponse.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.WeatherResponse
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource

class WeatherLoadResource(private val lat: Double, private val lon: Double) : NetworkOnlyResource<WeatherResponse>() {

    override fun createCall(): LiveData<ApiResponse<WeatherResponse>> {
        // The first three parameters keep their defaults
        return CityguideClient.weatherInstance.weather(lat = lat, lon = lon, appId = c.weatherAppId)
    }

}
