package cz.jalmevel.cityguide.model

/**
 * The city's remote config (Firebase key mpp_config, bundled R.raw.default_mpp_config); RC reads it.
 */
class RemoteConfigModel(
    // ---- The dashboard tiles: the BIG tiles' titles follow the user's font scale (DashboardWidgetV6)
    val hasScalableFont: Boolean = false
    // ----
)
