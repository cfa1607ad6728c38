package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.config.EtMapboxStyle
import cz.jalmevel.cityguide.model.RemoteUIConfigModel
import cz.jalmevel.cityguide.utils.FirebaseAuthUtils
import cz.jalmevel.cityguide.widget.BasicDashboardWidget
import cz.jalmevel.cityguide.widget.DashboardWidgetV3
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp

/**
 * The app's own settings (not remote config).
 */
object c {
    // ---- The dashboard (DashboardFragment, DashboardLayoutUtils, the tile widgets): an ordinary
    // toolbar (no big toolbar picture), tiles without a background picture cut over the grid.
    /** 1: the big toolbar's item tint; 3: the big toolbar without its picture. */
    val toolbarType: Int = 0
    val bigToolbarOnlyDashboard: Boolean = false
    /** The big toolbar's height in dp. */
    val toolbarSize: Int = 200
    /** A picture spread over all the tiles (BackgroundImageCut); null: none. */
    val tileBackgroundBitmapRes: Int? = null
    /** The outline the BIG tiles' picture is cut to. */
    val tileBackgroundBitmapMaskShape: Int = R.drawable.tile_background_mask
    /** px; 0: the tile pictures get no shadow. */
    val tileBackgroundShadowSize: Int = 0
    /** Where the count bubble sits on a tile (fractions of its width and height). */
    val bubbleXPercent: Float = 0.85f
    val bubbleYPercent: Float = 0.15f
    /** The tile of TileType.CUSTOM. */
    val dashboardCustomWidget: BasicDashboardWidget
        get() = DashboardWidgetV3()

    val dashboard = Dashboard()

    class Dashboard {
        /** px between the tiles. */
        val dashboardTileSpacing: Int get() = 8.dp
        val dashboardTileMinWidthDp: Int = 100
        val dashboardTileMinHeightDp: Int = 100
        /** px */
        val dashboardTextHorizonalPadding: Int get() = 4.dp
        val dashboardTextTopMargin: Int get() = 4.dp
    }
    // ----

    /** The content feed path on the app's server (R.string.server_base_url). */
    private const val FEED_PATH = "output/cityguide.xml"

    val preparatorUrl: String
        get() = appContext.getString(R.string.server_base_url) + FEED_PATH

    /** The weather service's app id (CityguideClient.weatherInstance); the local server asks for none. */
    val weatherAppId: String = "cityguide"

    // This build has no Firebase project to fetch remote config from: RemoteConfig.parseConfig takes
    // the bundled R.raw.default_mpp_config and R.raw.default_ui_config.
    val useOnlyLocalRC: Boolean = true

    /** The first-start tutorial's pages (the UI config's onBoarding); null: none, InitAfterImport goes straight to the dashboard. */
    val onBoardingPages: List<RemoteUIConfigModel.OnBoardingPage>?
        get() = RC_UI.onBoarding.takeIf { it.isNotEmpty() }

    /** The developers' certificate test (TestCertificateCoroutine) asks this URL of the app's server. */
    val testCertificateUrl: String
        get() = appContext.getString(R.string.server_base_url) + "test/certificate"

    /** Credentials of the RTSP streams (VideoFragment); null: the streams need none. */
    val rtspAuthStr: String? = null

    // The filter rows show the filters' icons.
    val hideFilterImage: Boolean = false

    // ---- The map screens (SectionMapFragment): the styles the switch button goes through (the first
    // is the default), the new map component with its toolbar card, the MHD/parking refresh period.
    val mapboxStylesToSwitch: List<EtMapboxStyle> = listOf(
        EtMapboxStyle.street,
        EtMapboxStyle(uri = "mapbox://styles/mapbox/satellite-streets-v11")
    )
    val useOldMapComponent: Boolean = false
    // The location picker and the survey's location check show no pin of their own in the middle.
    val useLocationPicketStaticPin: Boolean = false
    val refreshTimeOfMHDItemsMS: Long = 30_000

    // ---- Sign-in and the profile (FirebaseAuthUtils, ProfileFragmentEmailNotVerified): the e-mail link
    // sign-in, the logo on its screen, the profile's fields.
    val firebaseLoginTypes: List<FirebaseAuthUtils.LoginTypes>? = listOf(FirebaseAuthUtils.LoginTypes.EMAIL_LINK)
    val firebaseloginLogo: Int = R.drawable.profil
    val profileShowTypes: List<String>? = listOf("name", "email", "gender", "birth")
    // ---- Defect reports and event submission: the client id sent with the old-style defect
    // reports; the event form's categories (picker position to name) and where it sends the event.
    val defectClient: String = "cityguide"
    val eventsCategories: Map<String, String> = linkedMapOf("0" to "Kultura", "1" to "Sport", "2" to "Trhy", "3" to "Pro děti")
    val addEventUrl: String
        get() = appContext.getString(R.string.server_base_url) + "events/add"
    // ---- maps and transport: a stop's departure board reloads every 30 s; the map's item detail
    // asks for no rating (the city has no rating service).
    val refreshTimeOfMHDDepartsMS: Long = 30_000
    val showRationgOnDetail: Boolean = false
    // ---- end of maps and transport

    // The marketplace item's detail keeps the status bar of the app's colour.
    val computeStatusBarColorDetail: Boolean = false
    // ---- push notifications: the settings' parts and their titles; NOTIFICATION_TOPICS, the push
    // notification topics (PushNotificationService shows a push only while the settings have them)
    const val NOTIFICATION_TOPICS = "notifikace_fb"
    val settingsCategories = SettingsCategories(mapOf(NOTIFICATION_TOPICS to R.string.notification_topics))

    class SettingsCategories(val map: Map<String, Int>)
    // ---- end of push notifications
}

/** The same settings, as some callers name them. */
typealias C = c
