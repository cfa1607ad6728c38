package cz.jalmevel.cityguide

import cz.jalmevel.et_kutils.appContext

/**
 * The app's own settings (not remote config).
 */
object c {
    /** The content feed path on the app's server (R.string.server_base_url). */
    private const val FEED_PATH = "output/cityguide.xml"

    val preparatorUrl: String
        get() = appContext.getString(R.string.server_base_url) + FEED_PATH

    // This build has no Firebase project to fetch remote config from: RemoteConfig.parseConfig takes
    // the bundled R.raw.default_mpp_config and R.raw.default_ui_config.
    val useOnlyLocalRC: Boolean = true

    // The city has no onboarding pages, so InitAfterImport goes straight to the dashboard.
    val onBoardingPages: List<Int>? = null

    // The filter rows show the filters' icons.
    val hideFilterImage: Boolean = false
}

/** The same settings, as some callers name them. */
typealias C = c
