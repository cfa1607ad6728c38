package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

/** The device as the push notification server knows it (its registered token). */
class DeviceInfo(@Json(name = "id") val id: String?)
