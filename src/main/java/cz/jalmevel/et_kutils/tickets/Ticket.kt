/*
 * Room entity and Moshi model of one server ticket. Nested values (category, assignee, date, image
 * URLs, comments) each fit into one column through TicketConvertor. The numeric status is turned
 * into a TicketStatus only when asked.
 */
package cz.jalmevel.et_kutils.tickets

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.squareup.moshi.Json
import java.util.Date

/**
 * A reported ticket as the server lists it. status is a TicketStatus code; images are URLs.
 */
@Entity
@TypeConverters(TicketConvertor::class)
data class Ticket(
    @PrimaryKey @Json(name = "id") var id: String = "",
    @Json(name = "title") var title: String? = null,
    @Json(name = "description") var description: String? = null,
    @Json(name = "status") var status: Int? = null,
    @Json(name = "category") var category: TicketCategory? = null,
    @Json(name = "assignee") var assignee: TicketProfiUser? = null,
    @Json(name = "created") var created: Date? = null,
    @Json(name = "latitude") var latitude: Double? = null,
    @Json(name = "longitude") var longitude: Double? = null,
    @Json(name = "address") var address: String? = null,
    @Json(name = "images") var images: List<String>? = null,
    @Json(name = "comments") var comments: List<TicketComment>? = null
) {
    /**
     * Looks the code up on each call. A code with no state, such as 3, gives null, and so does a
     * null status.
     */
    fun ticketStatus(): TicketStatus? = TicketStatus.getStateBytId(status)
}
