package cz.jalmevel.et_kutils

import android.content.SharedPreferences

/**
 * Representation of Set<String> typed Shared Preferences value data within [SharedPreferenceLiveData]
 *
 * @see SharedPreferenceLiveData
 */
class SharedPreferenceStringSetLiveData(
    prefs: SharedPreferences,
    key: String, defValue: Set<String>
) : SharedPreferenceLiveData<Set<String>>(prefs, key, defValue) {

    /**
     * An absent key returns defValue; emptySet() only covers a null result from the platform call.
     */
    override fun getValueFromPreferences(key: String, defValue: Set<String>): Set<String> =
        sharedPrefs.getStringSet(key, defValue) ?: emptySet()
}
