/*
 * A Moshi body that holds the optional "device_info" object as DeviceInfo.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotifResponseBody(@Json(name = "device_info") var deviceInfo: DeviceInfo?)
