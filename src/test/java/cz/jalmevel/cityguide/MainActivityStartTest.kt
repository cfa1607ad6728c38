/*
 * Each test prepares the remote config or the local server, starts MainActivity, and then polls
 * with idleUntil until the expected screen appears, read from currentScreen. Taps go through the
 * Screens helpers, such as tapText and tapMenu, or through the activity's navigator. Expected
 * titles and texts come from the bundled test data, so changes to that data change these
 * assertions.
 */
package cz.jalmevel.cityguide

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import cz.jalmevel.cityguide.fragment.DashboardFragmentPisek
import cz.jalmevel.cityguide.fragment.DetailFragment
import cz.jalmevel.cityguide.fragment.PinpointFragment
import cz.jalmevel.cityguide.fragment.SettingsFragment
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.widget.DashboardTopWidget
import cz.jalmevel.cityguide.widget.DashboardWidget
import cz.jalmevel.cityguide.widget.SlideWidget
import cz.jalmevel.localserver.LocalServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** What the start opens beside the dashboard (promo, a shared link, the tutorial) and the dashboards' other ways. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class MainActivityStartTest {

    @get:Rule
    val app = StartedApp()

    /**
     * The fragment container, searched by tapText for the settings row.
     */
    private val MainActivity.screen: View get() = findViewById(R.id.container)

    @Test
    fun aPromoFeedOpensItsItemAndItsCodeIsInTheSettings() {
        // promoUrl names a promo feed, which the start opens as an item detail.
        useRemoteConfig(mpp = mapOf("promoUrl" to "settings/promo.xml"))
        val activity = app.start()
        idleUntil { activity.currentScreen is DetailFragment }
        assertEquals("Zimní sleva v infocentru", (activity.currentScreen as DetailFragment).sectionTitle)

        activity.navigator.navigateToSettings()
        idleUntil { activity.currentScreen is SettingsFragment }
        // One more idle after the screen switch, before its rows are searched for the code.
        idle()
        // The promo code shown in the settings must reopen the same promo detail.
        activity.screen.tapText("ZIMA2027")
        idleUntil { (activity.currentScreen as? DetailFragment)?.sectionTitle == "Zimní sleva v infocentru" }
    }

    @Test
    fun aSharedItemsLinkOpensThatItem() {
        val activity = app.start()
        activity.navigator.navigateToDetail(guid = 100L)
        idleUntil { activity.currentScreen is DetailFragment }
        // The share chooser needs at least one app that takes text/plain; this fake app lets the
        // chooser start.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "messenger"; name = "Send" } })
        activity.tapMenu(activity.getString(R.string.text_share))
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // The chooser wraps the real send intent in EXTRA_INTENT, and the shared link is that
        // intent's text.
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val link = send.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared link must begin with the local server's base url followed by link/.
        assertTrue(link, link.startsWith(LocalServer.start().baseUrl + "link/"))

        // A second start with the link as a VIEW intent must open the same item.
        val opened = app.start {
            action = Intent.ACTION_VIEW
            data = Uri.parse(link)
        }
        idleUntil { opened.currentScreen is DetailFragment }
        assertEquals("Hrad Lipnice", (opened.currentScreen as DetailFragment).sectionTitle)
    }

    @Test
    fun theTutorialRunsWhenTheConfigGivesItsPages() {
        val pages = listOf("Vítejte v Lipnici", "Mapa ukáže památky")
        // Each onboarding page is a text with an icon; the loop then clicks the positive button of
        // each page's dialog in order.
        useRemoteConfig(ui = mapOf("onBoarding" to JSONArray(pages.map { JSONObject(mapOf("text" to it, "icon" to "assets://default")) })))
        LocalServer.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for (page in pages) {
            idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.window?.decorView?.shownTexts()?.contains(page) == true }
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        // After the last page the dashboard is added and the tutorialShown pref is true.
        idleUntil { activity.navigator.isDashboardAdded() }
        assertTrue(CityguidePrefs.tutorialShown)
    }

    @Test
    fun theDashboardThatTheConfigNamesOpensTheSettingsFromItsHeader() {
        // The config names the dashboard fragment class to use and its tile type.
        useRemoteConfig(ui = mapOf("dashboard" to JSONObject(mapOf("tileType" to "SIMPLE", "fragment" to DashboardFragmentPisek::class.java.name))))
        val activity = app.start()
        val dashboard = activity.currentScreen as DashboardFragmentPisek
        // after the fade from the splash: the header, the events' slider, a tile a root section
        idleUntil {
            // Frames run on every check, so the fade from the splash can finish and the list can
            // fill.
            idleFrames()
            dashboard.w.adapter!!.model.isNotEmpty()
        }
        val widgets = dashboard.w.adapter!!.model
        assertTrue(widgets[0] is DashboardTopWidget)
        assertTrue((widgets[1] as SlideWidget).list.any { it.title == "Vánoční trhy" })
        // Every widget after the header and the slider is a dashboard tile, and there is at least
        // one.
        assertTrue(widgets.size > 2 && widgets.drop(2).all { it is DashboardWidget })

        activity.findViewById<View>(R.id.imgSettings).performClick()
        idleUntil { activity.currentScreen is SettingsFragment }
    }

    @Test
    fun theDashboardsControlOpensTheHomeFeed() {
        val activity = app.start()
        // Domů is the title of the toolbar item that leads to the home feed, shown as the pinpoint
        // screen.
        activity.tapMenu("Domů")
        idleUntil { activity.currentScreen is PinpointFragment }
    }
}
