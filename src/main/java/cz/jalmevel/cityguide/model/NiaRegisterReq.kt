/*
 * Holds a registration request whose properties Moshi writes under capitalized JSON keys;
 * sessionID and protocolVersion default to an empty string and "1.0".
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class NiaRegisterReq(
    @Json(name = "AccessToken")
    var accessToken: String?,
    @Json(name = "Application")
    var application: NiaApplication?,
    @Json(name = "ApplicationPublicKey")
    var applicationPublicKey: String?,
    @Json(name = "SessionID")
    var sessionID: String? = "",
    @Json(name = "ProtocolVersion")
    var protocolVersion: String? = "1.0",
)
