/*
 * Moshi maps a feeling type's id, name, color and vote counts; id defaults to 0 and the other
 * fields to null.
 */
package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Json

import java.io.Serializable

data class FeelingType (
    @Json(name = "id") var id: Int = 0,
    @Json(name = "name") var name: String? = null,
    @Json(name = "color") var color: String? = null,
    @Json(name = "maxVoteCount") var maxVoteCount: Int? = null,
    @Json(name = "freeVoteCount") var freeVoteCount: Int? = null
) : Serializable
