package cz.jalmevel.et_kutils.tickets

import com.squareup.moshi.Json
import java.util.Date

/**
 * images are URLs.
 */
data class TicketComment(
    @Json(name = "text") var text: String? = null,
    @Json(name = "date") var date: Date? = null,
    @Json(name = "images") var images: List<String>? = null
)
