package cz.jalmevel.et_kutils

import android.content.SharedPreferences

/**
 * Representation of Int typed Shared Preferences value data within [SharedPreferenceLiveData]
 *
 * @see SharedPreferenceLiveData
 */
class SharedPreferenceIntLiveData(
    prefs: SharedPreferences,
    key: String, defValue: Int
) : SharedPreferenceLiveData<Int>(prefs, key, defValue) {

    /**
     * An absent key returns defValue; a value stored under another type throws ClassCastException.
     */
    override fun getValueFromPreferences(key: String, defValue: Int): Int =
        sharedPrefs.getInt(key, defValue)
}
