/*
 * Holds a registration response: application ID, error code, OTP secret and partition ID, each
 * nullable.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class NiaRegisterRes(
    @Json(name = "ApplicationId")
    var applicationId: String?,
    @Json(name = "ErrorCode")
    var errorCode: Int?,
    @Json(name = "OtpSecret")
    var otpSecret: String?,
    @Json(name = "PartitionId")
    var partitionId: Int?
)
