package cz.jalmevel.cityguide.model

/**
 * The city's look (Firebase key ui_config, bundled R.raw.default_ui_config); RC_UI reads it.
 * Colours are "RRGGBB" or "RRGGBBAA" (ColorsUtils.colorFromRGB); null keeps the theme's.
 */
class RemoteUIConfigModel(
    val colors: Colors = Colors(),
    val dashboard: Dashboard = Dashboard(),
    val iconMapPinInset: Inset = Inset(),
    val iconSet: List<String> = listOf()
) {
    class Colors(
        val mapPinColor: String? = null,
        val dashboardTileTextColor: String? = null,
        val dashboardTileImageColor: String? = null,
        val badgeBackgroundColor: String? = null,
        val badgeTintColor: String? = null
    )

    class Dashboard(val tileType: TileType = TileType.SIMPLE)

    /** In dp. */
    class Inset(val left: Int = 0, val top: Int = 0, val right: Int = 0, val bottom: Int = 0)
}
