/*
 * Response of a single-ticket call: the ticket and its settings inside a body object.
 */
package cz.jalmevel.et_kutils.tickets

import com.squareup.moshi.Json

data class TicketRes(
    @Json(name = "body") var body: Body? = null
) {
    data class Body(
        @Json(name = "ticket") var ticket: Ticket? = null,
        @Json(name = "settings") var settings: TicketSettings? = null
    )
}
