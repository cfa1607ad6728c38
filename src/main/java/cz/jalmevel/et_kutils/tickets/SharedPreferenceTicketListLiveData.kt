/*
 * Supplies the inherited preference-backed live data with a draft list decoded from a JSON string
 * in shared preferences.
 */
package cz.jalmevel.et_kutils.tickets

import android.content.SharedPreferences
import cz.jalmevel.et_kutils.SharedPreferenceLiveData

class SharedPreferenceTicketListLiveData(
    val prefs: SharedPreferences,
    key: String,
    defValue: List<TicketDraftLocal>,
) : SharedPreferenceLiveData<List<TicketDraftLocal>>(prefs, key, defValue) {

    override fun getValueFromPreferences(key: String, defValue: List<TicketDraftLocal>): List<TicketDraftLocal> {
        val string = prefs.getString(key, null)
        // A null result from the converter becomes an empty list.
        return TicketConvertor().ticketsFromJson(string) ?: emptyList()
    }
}
