package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.WeatherResponse
import cz.jalmevel.et_kutils.network.vo.Resource

/** The weather forecast (WeatherWidget). */
class WeatherRepository {

    /** The daily forecast for the position, loaded once from the network. */
    fun loadWeather(lat: Double, lon: Double): LiveData<Resource<WeatherResponse>> =
        WeatherLoadResource(lat, lon).asLiveData()
}
