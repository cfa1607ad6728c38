/*
 * Login request body: the credentials nested under a user object.
 */
package cz.jalmevel.et_kutils.tickets

import com.squareup.moshi.Json

data class TicketProfiLoginReq(
    @Json(name = "user") var user: TicketUser
)
