/*
 * Holds a geofencing notification's settings read from JSON; every field is nullable, so missing
 * keys become null.
 */
package cz.jalmevel.cityguide.utils

import com.squareup.moshi.Json

data class GeofenceNotif(
    @Json(name = "center") val center: List<Double>?,
    @Json(name = "minDelay") val minDelay: Int?,
    @Json(name = "radius") val radius: Int?,
    @Json(name = "text") val text: String?,
    @Json(name = "title") val title: String?,
    @Json(name = "type") val type: Int?
)
