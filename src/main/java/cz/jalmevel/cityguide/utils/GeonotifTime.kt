/*
 * Mutable, Serializable pair of a guid and its nullable shownTime.
 */
package cz.jalmevel.cityguide.utils

import com.squareup.moshi.Json
import java.io.Serializable

data class GeonotifTime(
    @Json(name = "guid") var guid: Long?,
    @Json(name = "shownTime") var shownTime: Long?
): Serializable
