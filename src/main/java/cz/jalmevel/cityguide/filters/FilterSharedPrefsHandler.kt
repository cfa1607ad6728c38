/*
 * Saves a section's selected filter values in one private preferences file and exposes them as
 * LiveData. The LiveData falls back to the given defaults while nothing is stored under the
 * section's key.
 */
package cz.jalmevel.cityguide.filters

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.lifecycle.LiveData
import cz.jalmevel.et_kutils.SharedPreferenceStringSetLiveData
import cz.jalmevel.et_kutils.appContext

/**
 * Keeps the selected (lowercased) filter values of a section; [defaults] stand until something is
 * saved.
 */
class FilterSharedPrefsHandler(guid: Long, postfix: String?, private val defaults: Set<String>) {

    /**
     * One key per section guid and postfix, so a section's map layers and map style are saved
     * apart (guid 12 gives "FILTER_12_mapboxLayer"). A null postfix adds nothing.
     */
    private val key = "FILTER_$guid${postfix ?: ""}"

    fun updateSelected(selected: Set<String>) {
        prefs.edit { putStringSet(key, selected.toSet()) }
    }

    fun getSelectedLiveData(): LiveData<Set<String>> = SharedPreferenceStringSetLiveData(prefs, key, defaults)

    companion object {
        private val prefs: SharedPreferences by lazy { appContext.getSharedPreferences("FilterPrefs", Context.MODE_PRIVATE) }
    }
}
