/*
 * A Moshi response wrapper that maps the JSON key "body" to an optional NotifBody.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotifResponse (@Json(name = "body") var body: NotifBody?)
