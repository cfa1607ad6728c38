package cz.jalmevel.cityguide.model

import android.graphics.drawable.Drawable
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETDrawable

/**
 * The city's look (Firebase key ui_config, bundled R.raw.default_ui_config); RC_UI reads it.
 * Colours are "RRGGBB" or "RRGGBBAA" (ColorsUtils.colorFromRGB); null keeps the theme's.
 */
class RemoteUIConfigModel(
    val colors: Colors = Colors(),
    val dashboard: Dashboard = Dashboard(),
    val iconMapPinInset: Inset = Inset(),
    val iconSet: List<String> = listOf(),
    val tileIcon: TileIcon = TileIcon(),
    val onBoarding: List<OnBoardingPage> = listOf()
) {
    /** A page of the first-start tutorial (MainActivity.initTutorial): its text and its icon ("assets://name"). */
    class OnBoardingPage(val text: String = "", val icon: String? = null)

    class Colors(
        val mapPinColor: String? = null,
        val dashboardTileTextColor: String? = null,
        val dashboardTileImageColor: String? = null,
        val badgeBackgroundColor: String? = null,
        val badgeTintColor: String? = null
    )

    /** [fragment]: the class of the dashboard screen, by name (as R.string.new_events_default_class names the events screen); none: DashboardFragment. */
    class Dashboard(val tileType: TileType = TileType.SIMPLE, val fragment: String? = null)

    /** In dp. */
    class Inset(val left: Int = 0, val top: Int = 0, val right: Int = 0, val bottom: Int = 0)

    /** The picture under a SMALL or BIG dashboard tile that has no background bitmap: a drawable of the app, by name. */
    class TileIcon(val name: String = "tile_background") {
        val drawable: Drawable
            get() = appContext.getETDrawable(appContext.resources.getIdentifier(name, "drawable", appContext.packageName))!!
    }
}
