package cz.jalmevel.et_kutils

import android.content.SharedPreferences
import java.util.Calendar

/**
 * Representation of Calendar typed Shared Preferences value data within [SharedPreferenceLiveData]
 *
 * @see SharedPreferenceLiveData
 */
class SharedPreferenceCalendarLiveData(
    prefs: SharedPreferences,
    key: String, defValue: Calendar?
) : SharedPreferenceLiveData<Calendar>(prefs, key, defValue) {

    override fun getValueFromPreferences(key: String, defValue: Calendar?): Calendar? {
        // The time is stored as epoch milliseconds with -1 meaning absent, so a null default or a
        // stored -1 gives null. Each read returns a new Calendar.
        val dateLong = sharedPrefs.getLong(key, defValue?.timeInMillis ?: -1)

        //If no value in preferences (-1) then return null
        return if (dateLong == -1L) null
        else {
            //Return value in Calendar format
            Calendar.getInstance().apply { this.timeInMillis = dateLong }
        }
    }
}
