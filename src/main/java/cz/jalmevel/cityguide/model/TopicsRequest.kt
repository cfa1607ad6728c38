package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

/** The push notification topics this device subscribes to and unsubscribes from (both may be empty). */
class TopicsRequest(
    @Json(name = "subscribed") val subscribed: Set<String>,
    @Json(name = "unsubscribed") val unsubscribed: Set<String>
)
