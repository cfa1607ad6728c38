package cz.jalmevel.et_kutils

import android.content.SharedPreferences

/**
 * Representation of Boolean typed Shared Preferences value data within [SharedPreferenceLiveData]
 *
 * @see SharedPreferenceLiveData
 */
class SharedPreferenceBooleanLiveData(
    prefs: SharedPreferences,
    key: String, defValue: Boolean
) : SharedPreferenceLiveData<Boolean>(prefs, key, defValue) {

    /**
     * An absent key returns defValue; a value stored under another type throws ClassCastException.
     */
    override fun getValueFromPreferences(key: String, defValue: Boolean): Boolean =
        sharedPrefs.getBoolean(key, defValue)
}
