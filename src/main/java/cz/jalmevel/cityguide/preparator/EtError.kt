/*
 * Moshi maps an error payload's code, description and message onto nullable strings.
 */
package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Json

import java.io.Serializable

data class EtError (
    @Json(name = "errorCode") var errorCode: String? = null,
    @Json(name = "description") var description: String? = null,
    @Json(name = "message") var message: String?  = null
) : Serializable
