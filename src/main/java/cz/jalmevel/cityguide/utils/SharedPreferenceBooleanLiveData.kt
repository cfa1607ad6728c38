/*
 * Specializes the shared-preference LiveData base for a boolean key, reading the stored value with
 * getBoolean and its default.
 */
package cz.jalmevel.cityguide.utils

import android.content.SharedPreferences

class SharedPreferenceBooleanLiveData(
    prefs: SharedPreferences,
    key: String, defValue: Boolean
) : SharedPreferenceLiveData<Boolean>(prefs, key, defValue) {

    override fun getValueFromPreferences(
        key: String, defValue: Boolean
    ): Boolean {
        return sharedPrefs.getBoolean(key, defValue)
    }
}
