package cz.jalmevel.et_kutils.tickets

import com.squareup.moshi.Json

/**
 * A ticketing profi user: the signed-in user of TicketProfiLoginRes and the assignee of a Ticket.
 */
data class TicketProfiUser(
    @Json(name = "id") var id: String? = null,
    @Json(name = "firstName") var firstName: String? = null,
    @Json(name = "email") var email: String? = null
)
