package cz.jalmevel.et_kutils

import android.content.SharedPreferences
import java.util.Date

/**
 * Representation of Date typed Shared Preferences value data within [SharedPreferenceLiveData]
 *
 * @see SharedPreferenceLiveData
 */
class SharedPreferenceDateLiveData(
    prefs: SharedPreferences,
    key: String, defValue: Date?
) : SharedPreferenceLiveData<Date>(prefs, key, defValue) {

    override fun getValueFromPreferences(key: String, defValue: Date?): Date? {
        // Stored as epoch milliseconds; -1 means absent, so a null default or a stored -1 returns
        // null instead of a Date.
        val dateLong = sharedPrefs.getLong(key, defValue?.time ?: -1)

        //If no value in preferences (-1) then return null
        return if (dateLong == -1L) null
        else {
            //Return value in Date format
            Date(dateLong)
        }
    }
}
