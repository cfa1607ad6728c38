/*
 * Exposes a defect list stored as JSON in shared preferences as LiveData, decoding it through
 * DefectConvertors.
 */
package cz.jalmevel.et_kutils.defects

import android.content.SharedPreferences
import cz.jalmevel.et_kutils.SharedPreferenceLiveData

class SharedPreferenceDefectListLiveData(
        prefs: SharedPreferences,
        key: String,
        defValue: List<Defect>
) : SharedPreferenceLiveData<List<Defect>>(prefs, key, defValue) {
    override fun getValueFromPreferences(key: String, defValue: List<Defect>): List<Defect> {
        // Reads from DefectsPrefs.prefs; a null conversion result becomes an empty list.
        return DefectConvertors().defectsFromJson(DefectsPrefs.prefs.getString(key, null)) ?: listOf()
    }
}
