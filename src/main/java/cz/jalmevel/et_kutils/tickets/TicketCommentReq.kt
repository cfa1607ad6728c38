/*
 * Request body of a comment added to a ticket, serialized by Moshi under the JSON names shown.
 */
package cz.jalmevel.et_kutils.tickets

import com.squareup.moshi.Json

class TicketCommentReq {
    @Json(name = "text") var text: String? = null
    @Json(name = "images") var images: List<Image>? = null
    @Json(name = "isPublic") var isPublic: Boolean = false
    @Json(name = "isClose") var isClose: Boolean = false
    @Json(name = "userId") var userId: String? = null
}
