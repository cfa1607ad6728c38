package cz.jalmevel.cityguide.fragment

import androidx.fragment.app.FragmentManager
import cz.jalmevel.cityguide.filters.FilterHelper
import cz.jalmevel.cityguide.filters.FilterUsage

/**
 * A map menu's filter dialog: [show] opens the section's filter dialog of [usage]
 * (FilterDialogFragmentFinal) over [fragment]. The dialog reads the map's CityguideViewModel, so it
 * goes into the map's own child fragment manager, whichever manager the caller names.
 */
abstract class MapFilterDialogAction(private val fragment: BaseDynamicWidgetFragmentV2, private val usage: FilterUsage) {
    fun show(manager: FragmentManager, tag: String) {
        FilterHelper.showFilterDialog(fragment.viewModel.sectionGuid.value ?: 0L, fragment.sectionColor, fragment.childFragmentManager, usage)
    }
}

/** The advanced map's style choice (its section's MAPBOX_STYLE_CHANGE control). */
class StyleFilterDialogAction(fragment: BaseDynamicWidgetFragmentV2) : MapFilterDialogAction(fragment, FilterUsage.MAPBOX_STYLE)

/** The advanced map's layers shown or hidden (its section's MAPBOX_LAYER_FILTER control). */
class LayerFilterDialogAction(fragment: BaseDynamicWidgetFragmentV2) : MapFilterDialogAction(fragment, FilterUsage.MAPBOX_LAYER)
