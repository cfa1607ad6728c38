package cz.jalmevel.et_kutils.tickets

import com.squareup.moshi.Json

/**
 * The reply of the calls that only send data. Both fields are null on success.
 */
data class BaseError(
    @Json(name = "errorCode") var errorCode: Int? = null,
    @Json(name = "message") var message: String? = null
)
