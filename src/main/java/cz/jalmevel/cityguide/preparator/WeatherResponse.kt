package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Json

/**
 * A daily weather forecast (CityguideClient.weatherInstance): one entry a day, dt in seconds, temp
 * in °C, weather[].id a condition code (2xx storm, 3xx-5xx rain, 6xx snow, 7xx fog, 800 clear,
 * 801-804 clouds).
 */
data class WeatherResponse(@Json(name = "list") val list: List<Day>? = null) {

    data class Day(@Json(name = "dt") val dt: Long? = null,
                   @Json(name = "temp") val temp: Temp? = null,
                   @Json(name = "weather") val weather: List<Weather>? = null) {

        data class Temp(@Json(name = "day") val day: Double? = null,
                        @Json(name = "night") val night: Double? = null)

        data class Weather(@Json(name = "id") val id: Int? = null)
    }
}
