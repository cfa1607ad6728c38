package cz.jalmevel.et_kutils.tickets

import com.squareup.moshi.Json

/**
 * An attachment sent to the server: the file's content in base64, or the url of one already there.
 */
data class Image(
    @Json(name = "mime") var mime: String?,
    @Json(name = "base64") var base64: String?,
    @Json(name = "url") var url: String?,
    @Json(name = "fileName") var fileName: String?
)
