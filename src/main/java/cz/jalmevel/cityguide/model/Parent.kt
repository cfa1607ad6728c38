/*
 * Holds a nullable comment_id and id, with their JSON names set through Moshi's @Json.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class Parent (
    @Json(name = "comment_id") var commentId: Long?,
    @Json(name = "id") var id : Long?
)
