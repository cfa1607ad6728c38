/*
 * Exercises the settings screen as it is reached through the dashboard toolbar's Nastavení item:
 * the developers' dialog and its tools, the PIN dialogs, and the about and social-link screens.
 * The tests share openSettings, the screen view and the latestDialog getter; developerTool opens
 * the developers' dialog, switches developer mode on when it is off and taps one tool. Each tool
 * is checked by what it leaves behind: the database's items, the latest dialog's texts, the
 * current screen, a toast or a started intent.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.textfield.TextInputEditText
import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.DebugLogManager
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.StartedApp
import cz.jalmevel.cityguide.currentScreen
import cz.jalmevel.cityguide.idle
import cz.jalmevel.cityguide.idleFrames
import cz.jalmevel.cityguide.idleUntil
import cz.jalmevel.cityguide.shownTexts
import cz.jalmevel.cityguide.tapLink
import cz.jalmevel.cityguide.tapMenu
import cz.jalmevel.cityguide.tapText
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.et_kutils.DevPrefs
import cz.jalmevel.et_kutils.sha1
import cz.jalmevel.localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView

/** The settings as a user reaches them from the dashboard's toolbar, with their PIN, developer and about parts. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class SettingsFragmentTest {

    @get:Rule
    val app = StartedApp()

    private fun MainActivity.openSettings() {
        tapMenu("Nastavení")
        // Navigation finishes asynchronously, and idle then settles the new screen so its texts
        // can be tapped.
        idleUntil { currentScreen is SettingsFragment }
        idle()
    }

    private val MainActivity.screen: View get() = findViewById(R.id.container)

    /**
     * The getter is read anew on each use, so it always gives the dialog opened last.
     */
    private val latestDialog: Dialog get() = ShadowDialog.getLatestDialog()

    /** The developers' dialog, in developer mode (six taps on its blank button switch it on); a tap on its [tool]. */
    private fun MainActivity.developerTool(tool: String) {
        screen.tapText(getString(R.string.developers))
        val dialog = latestDialog as AlertDialog
        // the mode is kept (DevPrefs holds its preferences for the process)
        if (!DevPrefs.devMode) repeat(6) { dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick() }
        idleFrames()
        dialog.window!!.decorView.tapText(tool)
    }

    @Test
    fun developerModeShowsItsMarkAndTools() {
        // The test starts with developer mode off, whatever an earlier test in the process left.
        DevPrefs.devMode = false
        val activity = app.start()
        activity.openSettings()
        activity.screen.tapText(activity.getString(R.string.developers))
        val dialog = latestDialog as AlertDialog
        // While the mode is off, the tools list lacks the certificate test.
        assertFalse(dialog.window!!.decorView.shownTexts().contains(activity.getString(R.string.certificate_test)))

        // Six taps on the neutral button switch the mode on, and the same open dialog then lists
        // the tools.
        repeat(6) { dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick() }
        idle()
        assertTrue(DevPrefs.devMode)
        // devModeTextView is the activity's mark for developer mode.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.devModeTextView).visibility)
        assertTrue(dialog.window!!.decorView.shownTexts().contains(activity.getString(R.string.certificate_test)))
    }

    @Test
    fun clearingTheDataImportsTheTestFeed() {
        val activity = app.start()
        activity.openSettings()
        activity.developerTool(activity.getString(R.string.clear_database))
        // Clearing reimports the test feed. It is done once item 14301 is present, and item 100 of
        // the previous feed is then gone.
        idleUntil { DB.itemDao().getList(listOf(14301L)).isNotEmpty() }
        idle()
        assertTrue(DB.itemDao().getList(listOf(100L)).isEmpty())
        assertEquals(activity.getString(R.string.updating_done), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anImportFromAUrlAddsItsItemsAndAWrongUrlIsReported() {
        val activity = app.start()
        activity.openSettings()
        fun importFrom(path: String) {
            activity.developerTool(activity.getString(R.string.import_from_url))
            val dialog = latestDialog as AlertDialog
            // The !! fails the test if the dialog holds no EditText.
            findEditText(dialog.window!!.decorView)!!.setText(LocalServer.start().baseUrl + path)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }

        importFrom("settings/diff.xml")
        idleUntil { DB.itemDao().getList(listOf(14400L)).isNotEmpty() }
        // an update: the feed's items stay
        assertTrue(DB.itemDao().getList(listOf(100L)).isNotEmpty())

        // A path the server does not serve ends in a dialog whose text starts with Chyba importu.
        importFrom("settings/missing.xml")
        idleUntil { latestDialog.window!!.decorView.shownTexts().any { it.startsWith("Chyba importu") } }
    }

    /**
     * Searches depth first, in child order, and returns the first EditText found, or null when the
     * subtree has none.
     */
    private fun findEditText(v: View): EditText? = when (v) {
        is EditText -> v
        is android.view.ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { findEditText(v.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    @Test
    fun theCertificateTestShowsItsResult() {
        val activity = app.start()
        activity.openSettings()
        activity.developerTool(activity.getString(R.string.certificate_test))
        // The result dialog ends with the tested path, test/certificate, followed by OK on its own
        // line.
        idleUntil { latestDialog.window!!.decorView.shownTexts().any { it.endsWith("test/certificate\nOK") } }
    }

    @Test
    fun theLogViewerListsAndCleansTheLog() {
        // The entry is logged before the app starts, so the viewer finds it when it opens.
        DebugLogManager.log(DebugLogManager.Type.GEOFENCE, "vstup do oblasti Hrad")
        val activity = app.start()
        activity.openSettings()
        activity.developerTool(activity.getString(R.string.logger_fragment_title))
        idleUntil { activity.currentScreen is LoggerFragment }
        idle()
        assertTrue(activity.screen.shownTexts().any { it.endsWith("vstup do oblasti Hrad") })

        // The clean action's menu title is looked up in upper case, and the list is checked right
        // after, with no wait.
        activity.tapMenu(activity.getString(R.string.clean).uppercase())
        assertFalse(activity.screen.shownTexts().any { it.endsWith("vstup do oblasti Hrad") })
    }

    @Test
    fun theHtmlPreviewListsTheEditorsItemsAndOpensOne() {
        val activity = app.start()
        activity.openSettings()
        activity.developerTool(activity.getString(R.string.debug_HTML_fragment_title))
        idleUntil { activity.currentScreen is DebugHtmlFragment }
        // The preview list fills only after the load menu action.
        activity.tapMenu(activity.getString(R.string.load))
        idleUntil { activity.screen.shownTexts().contains("Náhled: pozvánka") }

        activity.screen.tapText("Náhled: pozvánka")
        idleUntil { activity.currentScreen is DetailFragment }
        idle()
        assertTrue(activity.screen.shownTexts().any { it.startsWith("Zveme vás na zahájení sezóny") })
    }

    @Test
    fun theIconBrowserListsTheConfigsIconSet() {
        val activity = app.start()
        activity.openSettings()
        activity.developerTool(activity.getString(R.string.debug_icon_fragment_title))
        idleUntil { activity.currentScreen is DebugIconFragment }
        // the icons of set "00" (RC_UI.iconSet), named without prefix and set
        idleUntil { activity.screen.shownTexts().containsAll(listOf("calendar_filter", "srdce")) }
    }

    @Test
    fun theVideoViewPlayerStartsTheTestStream() {
        val activity = app.start()
        activity.openSettings()
        activity.developerTool(activity.getString(R.string.video_test_2))
        idleUntil { activity.currentScreen is Video2Fragment }
        val video = shadowOf(activity.findViewById<VideoView>(R.id.simpleVideoView))
        // The player is pointed at the local server's HLS test stream and left in the started
        // state.
        assertEquals(LocalServer.start().baseUrl + "adaptive/bipbop/bipbop.m3u8", video.videoURIString)
        assertEquals(ShadowVideoView.START, video.currentVideoState)
    }

    /**
     * Sets the PIN text of the field with the given id in this dialog.
     */
    private fun Dialog.type(field: Int, pin: String) = findViewById<TextInputEditText>(field).setText(pin)

    private val Dialog.ok: AppCompatButton get() = findViewById(R.id.okButton)

    @Test
    fun aPinIsSetOnlyWhenEnteredTwiceAlike() {
        val activity = app.start()
        activity.openSettings()
        activity.screen.tapText(activity.getString(R.string.pin_set))
        val dialog = latestDialog
        dialog.type(R.id.pin1TextInputEditText, "1234")
        dialog.type(R.id.pin2TextInputEditText, "1243")
        // Two different PINs keep OK disabled, and it is enabled once both fields match.
        assertFalse(dialog.ok.isEnabled)

        dialog.type(R.id.pin2TextInputEditText, "1234")
        assertTrue(dialog.ok.isEnabled)
        dialog.ok.performClick()
        idle()
        // The test checks only that some PIN is stored, not its value, and that the settings then
        // offer to change it.
        assertNotNull(CityguidePrefs.pin)
        assertTrue(activity.screen.shownTexts().contains(activity.getString(R.string.pin_change)))
    }

    @Test
    fun changingThePinAsksForItAndRefusesAWrongOne() {
        // The stored PIN is the SHA-1 of its digits, so the app starts with 1234 as its PIN.
        CityguidePrefs.pin = "1234".sha1()
        val activity = app.start()
        activity.openSettings()
        activity.screen.tapText(activity.getString(R.string.pin_change))
        val pinDialog = latestDialog
        pinDialog.type(R.id.pinTextInputEditText, "9999")
        // A wrong PIN leaves OK disabled; clicking it anyway opens no new dialog, so the PIN
        // dialog stays the latest one.
        assertFalse(pinDialog.ok.isEnabled)
        pinDialog.ok.performClick()
        idle()
        assertTrue(latestDialog === pinDialog)

        pinDialog.type(R.id.pinTextInputEditText, "1234")
        pinDialog.ok.performClick()
        idle()
        // the new PIN's dialog
        assertNotNull(latestDialog.findViewById<View>(R.id.pin2TextInputEditText))
    }

    @Test
    fun aboutAndTheSocialLinksOpenTheirIntents() {
        val activity = app.start()
        activity.openSettings()
        activity.screen.tapText(activity.getString(R.string.about_application))
        idleUntil { activity.currentScreen is AboutFragment }
        idle()
        activity.screen.tapLink(activity.getString(R.string.about_email))
        // The e-mail link's intent is read from the application's shadow, and the Facebook link's
        // intent below from the activity's shadow.
        val mail = shadowOf(activity.application).nextStartedActivity
        assertEquals("mailto", mail.data!!.scheme)
        assertEquals(activity.getString(R.string.about_email), mail.data!!.schemeSpecificPart)

        // Back returns to the settings before the social links are opened.
        activity.onBackPressed()
        idleUntil { activity.currentScreen is SettingsFragment }
        idle()
        activity.screen.tapText(activity.getString(R.string.social_links))
        idleUntil { activity.currentScreen is DeeplinkDemoFragment }
        idle()
        activity.screen.tapText(activity.getString(R.string.facebook_page))
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        // The Facebook page opens as an ACTION_VIEW intent on the page's https address.
        assertEquals("https://www.facebook.com/5550296508", page.dataString)
    }
}
