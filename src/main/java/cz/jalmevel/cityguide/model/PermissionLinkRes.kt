/*
 * Holds a nullable embed flag, a handle and a link, with their JSON key names set through Moshi.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class PermissionLinkRes(
    @Json(name = "embed") var embed: Boolean?,
    @Json(name = "handle") var handle: String?,
    @Json(name = "link") var link: String?
)
