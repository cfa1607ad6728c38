package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Json

/**
 * Provides simple information about the user.
 */
data class UserInfo(@Json(name = "email") val email: String? = null,
                    @Json(name = "firstname") val firstname: String? = null,
                    @Json(name = "phone") val phone: String? = null,
                    @Json(name = "surname") val surname: String? = null,
                    @Json(name = "token") val token: String? = null)
