package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Json
import java.io.Serializable

/** A date range of an editor item, as the editor writes it. */
data class EditorItemDate(
    @Json(name = "startDate") var startDate: String? = null,
    @Json(name = "endDate") var endDate: String? = null
) : Serializable
