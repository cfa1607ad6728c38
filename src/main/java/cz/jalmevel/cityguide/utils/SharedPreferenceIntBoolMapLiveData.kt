/*
 * Exposes a preference holding an Int-to-Boolean map by reading its string value and decoding it
 * with intBoolMapFromJson.
 */
package cz.jalmevel.cityguide.utils

import android.content.SharedPreferences

import cz.jalmevel.et_kutils.SharedPreferenceLiveData

class SharedPreferenceIntBoolMapLiveData(
    prefs: SharedPreferences,
    key: String,
    defValue: Map<Int,Boolean>?
) : SharedPreferenceLiveData<Map<Int,Boolean>?>(prefs, key, defValue) {

    override fun getValueFromPreferences(
        key: String, defValue: Map<Int,Boolean>?
    ): Map<Int,Boolean>? {
        // An absent key reads as null, which is handed to the decoder; defValue is not consulted
        // here.
        return TicketProfiPrefs().intBoolMapFromJson(this.sharedPrefs.getString(key, null))
    }
}
