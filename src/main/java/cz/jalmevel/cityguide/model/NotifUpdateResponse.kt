/*
 * A Moshi response wrapper that maps the JSON key "body" to a nullable NotifResponseBody.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotifUpdateResponse(
    @Json(name = "body")
    var notifResponseBody: NotifResponseBody?
)
