/*
 * Converts lists of Survey2AnswerData to and from JSON text with Moshi, using reflection-based
 * Kotlin adapters. Survey2Prefs and the list live data rely on it for storage, and null passes
 * through both directions as null.
 */
package cz.jalmevel.cityguide.utils

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cz.jalmevel.et_kutils.tickets.Survey2AnswerData

class Survey2Convertor {

    var moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    fun survey2AnswersToJson(answers: List<Survey2AnswerData>?): String? {
        if (answers == null) {
            return null
        }

        // Moshi needs the full generic type List<Survey2AnswerData> here, because List::class
        // alone loses the element type through erasure.
        val type = Types.newParameterizedType(List::class.java, Survey2AnswerData::class.java)
        val adapter: JsonAdapter<List<Survey2AnswerData>>? = moshi.adapter(type)
        return adapter?.toJson(answers)
    }

    fun survey2AnswersFromJson(str: String?): List<Survey2AnswerData>? {
        if (str == null) {
            return null
        }

        val type = Types.newParameterizedType(List::class.java, Survey2AnswerData::class.java)
        val adapter: JsonAdapter<List<Survey2AnswerData>>? = moshi.adapter(type)
        // Moshi throws on malformed JSON or on fields that do not match Survey2AnswerData, so a
        // corrupted stored string surfaces as an exception.
        return adapter?.fromJson(str)
    }
}
