/*
 * Server reply wrapping the survey list under body.list; either level may be null.
 */
package cz.jalmevel.et_kutils.tickets

import com.squareup.moshi.Json

data class Survey2ListRes(
    @Json(name = "body") var body: Body? = null
) {
    data class Body(
        @Json(name = "list") var list: List<Survey2>? = null
    )
}
