/*
 * Exposes a survey's stored answer list as live data by reading the key's JSON string and parsing
 * it with Survey2Convertor on each read.
 */
package cz.jalmevel.cityguide.utils

import android.content.SharedPreferences
import cz.jalmevel.et_kutils.SharedPreferenceLiveData
import cz.jalmevel.et_kutils.tickets.Survey2AnswerData

class SharedPreferenceSurve2ListLiveData(val prefs: SharedPreferences, key: String, defValue: List<Survey2AnswerData>) :
    SharedPreferenceLiveData<List<Survey2AnswerData>>(prefs, key, defValue) {
    override fun getValueFromPreferences(key: String, defValue: List<Survey2AnswerData>): List<Survey2AnswerData> {
        val str = prefs.getString(key, null)
        val items = Survey2Convertor().survey2AnswersFromJson(str)

        // A missing key (null string) or a null parse result both give an empty list rather than
        // defValue.
        return items ?: emptyList()
    }
}
