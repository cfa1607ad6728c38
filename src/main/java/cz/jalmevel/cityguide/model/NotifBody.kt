/*
 * Wraps the list of notification groups carried under the notif_groups key.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotifBody(
    @Json(name = "notif_groups")
    var notifGroups: List<NotifGroup>?
)
