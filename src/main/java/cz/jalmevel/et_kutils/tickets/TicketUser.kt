/*
 * Login credentials, sent as the user of TicketProfiLoginReq.
 */
package cz.jalmevel.et_kutils.tickets

import com.squareup.moshi.Json

data class TicketUser(
    @Json(name = "login") var login: String?,
    @Json(name = "password") var password: String?
)
