/*
 * Supplies a NotifBody as preference-backed live data: each read takes its value from
 * NotificationPrefs.getNotifivationResponse() and falls back to defValue when that returns null.
 */
package cz.jalmevel.cityguide.utils

import android.content.SharedPreferences
import cz.jalmevel.cityguide.model.NotifBody
import cz.jalmevel.et_kutils.SharedPreferenceLiveData

class SharedPreferenceNotifivationReponseLiveData(val prefs: SharedPreferences, key: String, defValue: NotifBody) :
    SharedPreferenceLiveData<NotifBody>(prefs, key, defValue) {
    override fun getValueFromPreferences(key: String, defValue: NotifBody): NotifBody {
        prefs.getString(key, null)
        val items = NotificationPrefs.getNotifivationResponse()

        return items ?: defValue
    }
}
