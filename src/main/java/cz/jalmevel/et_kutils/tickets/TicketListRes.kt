/*
 * Response of the ticket list call: the tickets and the categories, both inside a body object.
 */
package cz.jalmevel.et_kutils.tickets

import com.squareup.moshi.Json

data class TicketListRes(
    @Json(name = "body") var body: Body? = null
) {
    data class Body(
        @Json(name = "ticketsList") var ticketsList: List<Ticket>? = null,
        @Json(name = "ticketCategoriesList") var ticketCategoriesList: List<TicketCategory>? = null
    )
}
