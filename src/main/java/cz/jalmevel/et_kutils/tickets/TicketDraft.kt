package cz.jalmevel.et_kutils.tickets

import com.squareup.moshi.Json

/**
 * The body of a new ticket (create) or of a change to one (profi edit: status, a TicketStatus code,
 * and assigneeId, a staff member's id; what is null stays as it is).
 */
data class TicketDraft(
    @Json(name = "title") var title: String? = null,
    @Json(name = "description") var description: String? = null,
    @Json(name = "categoryId") var categoryId: String? = null,
    @Json(name = "latitude") var latitude: Double? = null,
    @Json(name = "longitude") var longitude: Double? = null,
    @Json(name = "address") var address: String? = null,
    @Json(name = "email") var email: String? = null,
    @Json(name = "phone") var phone: String? = null,
    @Json(name = "images") var images: List<Image>? = null,
    @Json(name = "status") var status: Int? = null,
    @Json(name = "assigneeId") var assigneeId: String? = null
)
