package cz.jalmevel.cityguide.filters

import androidx.fragment.app.FragmentManager
import cz.jalmevel.cityguide.fragment.FilterDialogFragmentFinal
import cz.jalmevel.cityguide.fragment.FilterType2
import timber.log.Timber

object FilterHelper {

    /** Logs a filter data problem and goes on with [value]. */
    fun <T> err(value: T, msg: String): T {
        Timber.e(msg)
        return value
    }

    /**
     * Opens the filter dialog of the section; [fragmentManager] is the child fragment manager of the
     * screen whose SectionViewModel/CityguideViewModel the dialog reads. New events filter by dates.
     */
    fun showFilterDialog(
            sectionGuid: Long,
            sectionColor: Int,
            fragmentManager: FragmentManager,
            filterUsage: FilterUsage
    ) {
        FilterDialogFragmentFinal.newInstance(
                sectionColor,
                sectionGuid,
                filterUsage,
                filterType = if (filterUsage == FilterUsage.NEW_EVENTS) FilterType2.FROM_TO else FilterType2.ALL
        ).show(fragmentManager, "FilterDialogFragmentFinal")
    }
}
