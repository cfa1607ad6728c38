package cz.jalmevel.et_kutils.tickets

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.squareup.moshi.Json
import java.util.Date

/**
 * A survey as the server lists it. A geolocated survey opens inside the circle of radius metres
 * around latitude, longitude; geolocationUnlocked is local only: set once the user has been there.
 * answersWaiting is local too: the answers could not be sent for want of a connection and wait for the next load.
 */
@Entity
@TypeConverters(TicketConvertor::class)
data class Survey2(
    @PrimaryKey @Json(name = "id") var id: String = "",
    @Json(name = "title") var title: String? = null,
    @Json(name = "description") var description: String? = null,
    @Json(name = "transformed_description") var transformedDescription: String? = null,
    @Json(name = "date_range") var dateRange: DateRange? = null,
    @Json(name = "questions") var questions: List<Question>? = null,
    @Json(name = "show_results") var showResults: Boolean? = null,
    @Json(name = "is_geolocated") var isGeolocated: Boolean? = null,
    @Json(name = "latitude") var latitude: Double? = null,
    @Json(name = "longitude") var longitude: Double? = null,
    @Json(name = "radius") var radius: Int? = null,
    @Json(name = "answer_status") var answerStatus: String? = null,
    @Json(name = "status") var status: String? = null,
    var geolocationUnlocked: Boolean = false,
    var answersWaiting: Boolean = false
) {
    /**
     * The questions in their sort_index order.
     */
    val sortedQuestion: List<Question>?
        get() = questions?.sortedBy { it.sortIndex }

    data class DateRange(
        @Json(name = "from_date") var fromDate: Date? = null,
        @Json(name = "to_date") var toDate: Date? = null
    )
}
