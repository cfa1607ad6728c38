package cz.jalmevel.cityguide.filters

/** What a FilterTree is shown for in FilterDialogFragmentFinal. */
enum class FilterUsage {
    REGULAR,
    MAPBOX_LAYER,
    MAPBOX_STYLE,
    NEW_EVENTS
}
