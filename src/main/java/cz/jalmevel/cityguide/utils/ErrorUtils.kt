/*
 * Turns error response text into error objects in two ways: a static JSON parse that needs both
 * "msg" and "title", and a Moshi adapter that maps the text to ErrorRes. Both return null instead
 * of throwing when parsing fails.
 */
package cz.jalmevel.cityguide.utils

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import org.json.JSONObject

class ErrorUtils {
    companion object {
        fun getError(errorMessage: String?): Error? {
            try {
                val error = Error()
                // A null message makes the JSONObject constructor throw, and getString throws when
                // a key is missing, so both cases end in the catch and return null.
                val jObjError = JSONObject(errorMessage)
                error.msg = jObjError.getString("msg")
                error.title = jObjError.getString("title")
                return error
            } catch (e: Exception) {
                return null
            }
        }
    }

    var moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    var title: String? = null
    var text: String? = null



    fun errorFromJson(str: String?): ErrorRes? {
        if (str == null) {
            return null
        }

        return try {
            val errorJsonAdapter: JsonAdapter<ErrorRes>? =
                moshi.adapter(ErrorRes::class.java)
            errorJsonAdapter?.fromJson(str)
        } catch (e: Exception) {
            null
        }
    }

}
