/*
 * Sizes the dashboard grid and builds its tiles. numberOfComlumns picks a column count from the
 * preferred minimum and maximum, using the iPad-prefixed set when isTablet finds a screen diagonal
 * of at least 6.5 inches. It tests tileWidth for each candidate against the minimal tile width.
 * tileHeight then gives the row height, and getWidget creates a widget through getWidgetByType and
 * fills it with the section, sizes, padding and a navigating click handler.
 */
package cz.jalmevel.cityguide.utils

import android.content.res.Resources
import android.graphics.Bitmap
import android.util.DisplayMetrics

import cz.jalmevel.cityguide.NavigationController
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC_UI
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.model.TileType
import cz.jalmevel.cityguide.widget.BasicDashboardWidget
import cz.jalmevel.cityguide.widget.DashboardWidgetV3
import cz.jalmevel.cityguide.widget.DashboardWidgetV4
import cz.jalmevel.cityguide.widget.DashboardWidgetV5
import cz.jalmevel.cityguide.widget.DashboardWidgetV6
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import kotlin.math.min
import kotlin.math.sqrt

class DashboardLayoutUtils(private var spacingPx: Int = c.dashboard.dashboardTileSpacing) {

    /**
     * Half the spacing goes on each side of every tile, so two neighbouring tiles together leave
     * one full spacing between them.
     */
    val padding = spacingPx / 2

    private var preferredMinColumns: Int? = 2
    var preferredMaxColumns: Int? = 5
    private var preferredTileHeight: Int? = null
    private var preferredTileWidth: Int? = null
    private var preferredTileMargin: Int? = null
    private var preferredTileSpacing: Int? = null

    /**
     * Tablet counterparts of the fields above; with these values a tablet is held to exactly 4
     * columns and 150dp tiles.
     */
    private var preferrediPadTileHeight: Int? = 150.getDp()
    private var preferrediPadTileWidth: Int? = null
    private var preferrediPadMinColumns: Int? = 4
    private var preferrediPadMaxColumns: Int? = 4
    private var preferrediPadTileMargin: Int? = null
    private var preferrediPadTileSpacing: Int? = null


    private val defaultMinColumns: Int = 2
    private val minimalTileWidth: Int = c.dashboard.dashboardTileMinWidthDp.dp
    private val defaultTileHeight: Int = c.dashboard.dashboardTileMinHeightDp.dp


    /**
     * Uses the whole system display width, not the window width, and takes one spacing per gap
     * including both outer edges. For example, 1080px with 3 columns and 16px spacing gives (1080
     * - 64) / 3 = 338.67px.
     */
    fun tileWidth(columns: Int): Float {
        val screenWidthPx = Resources.getSystem().displayMetrics.widthPixels
        val availableWidth = screenWidthPx - ((columns + 1) * spacingPx)

        return availableWidth / columns.toFloat()
    }

    /**
     * Diagonal from physical inches. For example, 1080x2340px at 400dpi gives 2.7 by 5.85 inches,
     * about 6.44 inches, so it is not a tablet.
     */
    fun isTablet(): Boolean {
        val metrics: DisplayMetrics = Resources.getSystem().displayMetrics
        val yInches: Float = metrics.heightPixels / metrics.ydpi
        val xInches: Float = metrics.widthPixels / metrics.xdpi
        val diagonalInches: Double = sqrt((xInches * xInches + yInches * yInches).toDouble())
        return diagonalInches >= 6.5
    }

    /**
     * Lowers the phone minimum to the maximum when the maximum is smaller, so the candidate range
     * below is not reversed.
     */
    fun numberOfComlumns(): Int {
        lets(preferredMaxColumns, preferredMinColumns) { pmax: Int, pmin: Int ->
            if (pmax < pmin) preferredMinColumns = pmax
        }

        // na tabletu se berou hodnoty preferrediPad*, jinak hodnoty preferred*
        val isTablet = isTablet()

        //<editor-fold desc="Preferuji MinColumns a snižuji počet MaxColumns">
        System.out.print("\n\n\n\n\n\n\n--------------------")
        (if (isTablet) preferrediPadMinColumns else preferredMinColumns)?.let { pmin ->
            var preferredColumns = pmin
            (if (isTablet) preferrediPadTileWidth else preferredTileWidth)?.let { pwidth ->
                val addedColumns = kotlin.math.floor(spacingPx / pwidth.toFloat()).toInt()
                preferredColumns = pmin + addedColumns
                (if (isTablet) preferrediPadMaxColumns else preferredMaxColumns)?.let { pmax ->
                    preferredColumns = min(pmin, pmax)
                }
            }

            (if (isTablet) preferrediPadMaxColumns else preferredMaxColumns)?.let { pmax ->
                for (ii in pmin..pmax) {
                    // The last count in the range whose width still exceeds the minimum wins. If
                    // minimalTileWidth were 300px on a 1080px screen with 16px spacing, 2 gives
                    // 516px and 3 gives 338.67px, but 4 gives 250px, so the result is 3.
                    val tileWidth = tileWidth(ii)
                    if (tileWidth > minimalTileWidth) {
                        preferredColumns = ii
                    }
                }
            }

            // Because let is inline, this returns from numberOfComlumns itself. The max-based
            // block below runs only when the chosen minimum is null.
            return preferredColumns
        }
        //</editor-fold>

        //<editor-fold desc="Preferuji MaxColumns a zvětšuji počet MinColumns">
        (if (isTablet) preferrediPadMaxColumns else preferredMaxColumns)?.let { pmax ->
            var preferredColumns = pmax
            (if (isTablet) preferrediPadTileWidth else preferredTileWidth)?.let { pwidth ->
                val addedColumns = kotlin.math.floor(spacingPx / pwidth.toFloat()).toInt()
                if (addedColumns < 0) {
                    System.out.print("    CHYBA: maximální počet sloupců s preferovanou šířkou dlaždice převyšuje šířku obrazovky. Preferuji šířku dlaždice a snižuji počet sloupců.")
                    preferredColumns = pmax + addedColumns
                }
            }
            return preferredColumns
        }
        //</editor-fold>

        return defaultMinColumns
    }

    /**
     * Order of precedence: the preferred height for the device class, then the tile width for
     * square tiles, then the configured default. On tablets the 150dp preference always applies.
     */
    fun tileHeight(tileWidthPx: Int?): Int = (if (isTablet()) preferrediPadTileHeight else preferredTileHeight) ?: tileWidthPx ?: defaultTileHeight

    /**
     * The click listener is always installed; clickable only decides whether a tap navigates.
     * Navigation is skipped when navigator is null.
     */
    fun getWidget(section: SectionBrief, navigator: NavigationController?, columns: Int, computedWidth: Float, bubbleCount: Int? = null, backgroundBitmap: Bitmap? = null, clickable: Boolean = true, forceTileType: TileType? = null): MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return getWidgetByType(forceTileType).apply {
            iconUrl = section.iconUrl
            // Keeps a tint the widget already has. Otherwise, unless the black-and-white style is
            // on, it uses the remote colour, falling back to the theme attribute when that colour
            // is unset or unparsed.
            if (tint == null) {
                tint = (if (!CityguidePrefs.useBWStyle) ColorsUtils.colorFromRGB(RC_UI.colors.dashboardTileImageColor) else null) ?: getThemeColor(appContext, R.attr.tileImageColor)
            }

            paddingLeftPx = padding
            paddingRightPx = padding
            paddingTopPx = padding
            paddingBottomPx = padding

            this.section = section
            this.bubbleCount = bubbleCount
            this.computedWidth = computedWidth
            this.columns = columns
            this.backgroundBitmap = backgroundBitmap
            setOnClickListener {
                if (clickable) {
                    navigator?.navigate(section)
                }
            }
        }
    }

    /**
     * A forced type overrides the remote setting. SMALL and SMALL_CIRCLE share one widget class,
     * as do BIG and BIG_SQUARE, and any unlisted type gets DashboardWidgetV3.
     */
    fun getWidgetByType(forceTileType: TileType? = null): BasicDashboardWidget {
        val type = if (forceTileType != null) forceTileType else RC_UI.dashboard.tileType

        return when (type) {
            TileType.SIMPLE -> DashboardWidgetV4()
            TileType.SMALL -> DashboardWidgetV5()
            TileType.BIG -> DashboardWidgetV6()
            TileType.SMALL_CIRCLE -> DashboardWidgetV5()
            TileType.BIG_SQUARE -> DashboardWidgetV6()
            // Returns the widget supplied by configuration instead of constructing one here.
            TileType.CUSTOM -> c.dashboardCustomWidget
            else -> DashboardWidgetV3()
        }
    }
}
