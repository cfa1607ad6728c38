/*
 * Carries a config string with its error text and version, converted to JSON with snake_case keys
 * by a Moshi-generated adapter.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ConfigErrorReq (
    @Json(name="config")
    var config: String?,

    @Json(name="config_error")
    var configError: String?,

    @Json(name="config_version")
    var configVersion: String?
)
