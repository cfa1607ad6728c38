package cz.jalmevel.et_kutils.tickets

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.Json

/**
 * checked is local only (the filter state); the server does not send it.
 */
@Entity
data class TicketCategory(
    @PrimaryKey @Json(name = "id") var id: String = "",
    @Json(name = "name") var name: String? = null,
    var checked: Boolean = true
)
