/*
 * Moshi response wrapper that holds an optional Error under the JSON key "error".
 */
package cz.jalmevel.cityguide.utils

import com.squareup.moshi.Json

data class ErrorRes (
    @Json(name = "error") val error: Error?
)
