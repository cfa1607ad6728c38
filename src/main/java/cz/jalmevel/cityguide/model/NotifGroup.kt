/*
 * Describes one notification group with its title, header type, foldability and items.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotifGroup(
    @Json(name = "foldable")
    var foldable: Boolean?,
    @Json(name = "header_type")
    var headerType: String?,
    @Json(name = "notif_items")
    var notifItems: List<NotifItem>?,
    @Json(name = "title")
    var title: String?,
    var groupWithCheck: Boolean = false
)
