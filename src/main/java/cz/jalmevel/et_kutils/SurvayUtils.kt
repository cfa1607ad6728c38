/*
 * Parses survey JSON into Survay with Moshi and Kotlin reflection; the function sits in a
 * companion object so it can be called statically.
 */
package cz.jalmevel.et_kutils

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cz.jalmevel.et_kutils.model.Survay

class SurvayUtils {

    companion object {
        /**
         * Moshi throws on malformed JSON.
         */
        fun getSurwayFromJson(json: String): Survay? {
            val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            // Moshi gives null for a JSON null literal.
            return moshi.adapter(Survay::class.java).fromJson(json)
        }
    }
}
