/*
 * Serializable phone-and-text pair that converts to and from JSON with Moshi's reflective Kotlin
 * adapter.
 */
package cz.jalmevel.cityguide.utils

import com.squareup.moshi.Json
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.Serializable

@Suppress("MemberVisibilityCanBePrivate")
data class SMSInfo(
    @Json(name = "phone")
    var phone: String? = null,
    @Json(name = "text")
    var text: String? = null
): Serializable {

    fun toJson(): String {
        // Each call builds a new Moshi instance, and by default Moshi leaves out null fields when
        // writing.
        val adapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(SMSInfo::class.java)
        return adapter.toJson(this)
    }

    companion object {
        fun fromJson(json: String): SMSInfo? {
            val adapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(SMSInfo::class.java)
            // Malformed JSON yields null instead of throwing.
            return try{adapter.fromJson(json)} catch (e: Exception) {null}
        }
    }
}
