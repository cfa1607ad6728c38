/*
 * JSON body carrying applicationId, otp and partitionId; only applicationId may be null.
 */
package cz.jalmevel.et_kutils.tickets

import com.squareup.moshi.Json

data class Credentials(
    @Json(name = "applicationId") var applicationId: String?,
    @Json(name = "otp") var otp: String,
    @Json(name = "partitionId") var partitionId: Int
)
