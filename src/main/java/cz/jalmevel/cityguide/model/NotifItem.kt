/*
 * A Moshi-mapped notification setting with a topic, a title, and default and current on/off
 * values, all nullable.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotifItem (
    @Json(name = "default_val") var defaultVal:Boolean?,
    @Json(name = "title") var title:String?,
    @Json(name = "topic") var topic:String?,
    @Json(name = "value")
    var value: Boolean?
)
