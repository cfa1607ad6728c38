package cz.jalmevel.et_kutils.tickets

import com.squareup.moshi.Json

/**
 * data is the signed-in user; error the server's message when the login failed.
 */
data class TicketProfiLoginRes(
    @Json(name = "data") var data: TicketProfiUser? = null,
    @Json(name = "error") var error: String? = null
)
