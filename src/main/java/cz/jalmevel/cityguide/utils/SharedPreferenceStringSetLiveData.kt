/*
 * Exposes the string set stored under one preference key as live data; a read returns defValue
 * when the key is absent, as getStringSet does.
 */
package cz.jalmevel.cityguide.utils

import android.content.SharedPreferences

class SharedPreferenceStringSetLiveData(prefs: SharedPreferences, key: String, defValue: Set<String>?) : SharedPreferenceLiveData<Set<String>?>(prefs, key, defValue) {
    override fun getValueFromPreferences(key: String, defValue: Set<String>?): Set<String>? {
        return sharedPrefs.getStringSet(key, defValue)
    }
}
