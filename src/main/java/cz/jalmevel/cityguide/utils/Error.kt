/*
 * Error payload that Moshi maps from the JSON keys "title" and "msg".
 */
package cz.jalmevel.cityguide.utils

import com.squareup.moshi.Json

data class Error(
    @Json(name = "title") var title : String? = null,
    @Json(name = "msg") var msg : String? = null

)
