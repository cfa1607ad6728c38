package cz.jalmevel.cityguide.filters

import android.graphics.Color

/**
 * The settings of a FilterTree, read as JSON from its control's value (Moshi); missing keys keep
 * these defaults.
 */
class FilterTreeSettings(
        val showAllWhenNoFilter: Boolean = true,
        val exactlyOneCheckedLast: Boolean = false,
        val allCheckedByDefault: Boolean = false,
        val savePreferences: Boolean = true,
        val customPostfix: String? = null,
        var defaultValues: List<String> = listOf(),
        var primaryColor: Int = Color.DKGRAY
) {
    companion object {
        /** Map layers: all shown until switched off, saved apart from the section's own filter. */
        val mapboxLayer: FilterTreeSettings
            get() = FilterTreeSettings(showAllWhenNoFilter = false, allCheckedByDefault = true, customPostfix = "_mapboxLayer")

        /** Map styles: exactly one chosen, the last one by default. */
        val mapboxStyle: FilterTreeSettings
            get() = FilterTreeSettings(showAllWhenNoFilter = false, exactlyOneCheckedLast = true, customPostfix = "_mapboxStyle")
    }
}
