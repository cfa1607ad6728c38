package cz.jalmevel.et_kutils.tickets

import android.graphics.Color

/**
 * Ticket states by the numeric status code the ticketing server sends in Ticket.status.
 */
enum class TicketStatus(val status: Int?, val text: String, val color: Int) {
    OPEN(1, "otevřený", Color.parseColor("#E53935")),
    IN_PROGRESS(2, "předaný k řešení", Color.parseColor("#FB8C00")),
    CLOSED(4, "uzavřený", Color.parseColor("#43A047"));

    /**
     * The map pin icon of the state.
     */
    fun geIcon(): String = "assets://ticket_status_${name.lowercase()}"

    companion object {
        /**
         * Null for an unknown or missing code.
         */
        fun getStateBytId(id: Int?): TicketStatus? = values().firstOrNull { it.status == id }
    }
}
