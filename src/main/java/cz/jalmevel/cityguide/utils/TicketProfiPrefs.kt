/*
 * Persists the signed-in staff member's login response as Moshi JSON in a private preferences
 * file, and parses JSON maps of Int to Boolean flags. The companion holds the one Moshi instance
 * and its adapters, and reading response parses the stored string again on every access.
 */
package cz.jalmevel.cityguide.utils

import android.content.Context
import androidx.core.content.edit
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.tickets.TicketProfiLoginRes

/**
 * The signed-in ticketing staff member (response, null when nobody is signed in), and the JSON of
 * the maps of flags kept with it (SharedPreferenceIntBoolMapLiveData).
 */
class TicketProfiPrefs {

    /**
     * Null JSON gives null; malformed JSON makes the Moshi adapter throw rather than return null.
     */
    fun intBoolMapFromJson(json: String?): Map<Int, Boolean>? = json?.let { intBoolMapAdapter.fromJson(it) }

    companion object {
        private const val RESPONSE = "RESPONSE"

        private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        private val intBoolMapAdapter = moshi.adapter<Map<Int, Boolean>>(
            Types.newParameterizedType(Map::class.java, Integer::class.java, java.lang.Boolean::class.java))

        private val prefs get() = appContext.getSharedPreferences("TicketProfiPrefs", Context.MODE_PRIVATE)

        /**
         * Setting null puts a null string, which SharedPreferences treats as removing the key, so
         * the getter then returns null.
         */
        var response: TicketProfiLoginRes?
            get() = prefs.getString(RESPONSE, null)?.let { moshi.adapter(TicketProfiLoginRes::class.java).fromJson(it) }
            set(value) = prefs.edit { putString(RESPONSE, value?.let { moshi.adapter(TicketProfiLoginRes::class.java).toJson(it) }) }
    }
}
