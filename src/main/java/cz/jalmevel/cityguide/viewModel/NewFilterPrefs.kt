/*
 * Keeps, per section, the set of switched-off map filter values under one preference key, readable
 * directly or as LiveData that follows edits to that key.
 */
package cz.jalmevel.cityguide.viewModel

import android.content.Context
import androidx.core.content.edit
import cz.jalmevel.et_kutils.SharedPreferenceStringSetLiveData
import cz.jalmevel.et_kutils.appContext

/** The map filters (option values) the user switched off in the section [sectionGuid]. */
class NewFilterPrefs(sectionGuid: Long) {

    private val prefs = appContext.getSharedPreferences("new_filter_prefs", Context.MODE_PRIVATE)
    private val key = "unselected_$sectionGuid"

    val unselectedFilters: Set<String>?
        get() = prefs.getStringSet(key, null)

    val unSelectedFiltersLiveData = SharedPreferenceStringSetLiveData(prefs, key, emptySet())

    fun setFilter(value: String, selected: Boolean) {
        // A copy is edited because the set returned by getStringSet must not be changed in place;
        // an absent set counts as empty.
        val set = (unselectedFilters ?: emptySet()).toMutableSet()
        if (selected) set.remove(value) else set.add(value)
        prefs.edit { putStringSet(key, set) }
    }
}
