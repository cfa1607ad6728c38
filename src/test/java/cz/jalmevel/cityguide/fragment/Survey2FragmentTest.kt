/*
 * Drives the survey screens end to end under Robolectric against the local server. Each test
 * starts the app through the StartedApp rule, reaches a survey from the dashboard tile or a start
 * extra, answers by clicking real views, and asserts on the texts the screen shows. The private
 * helpers walk the view tree under the activity's container and keep only shown views, so every
 * lookup sees the current page as a user would. Each interaction is followed by idle or idleUntil,
 * so queued work and server replies land before the next assertion.
 */
package cz.jalmevel.cityguide.fragment

import android.Manifest
import android.app.Application
import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ApplicationProvider
import cz.jalmevel.cityguide.DEEPLINK_SURVEY_ID
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.StartedApp
import cz.jalmevel.cityguide.currentScreen
import cz.jalmevel.cityguide.idle
import cz.jalmevel.cityguide.idleUntil
import cz.jalmevel.cityguide.widget.BasicDashboardWidget
import cz.jalmevel.localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The surveys of the local server (survey2/surveys.json), from the Ankety tile or a survey link.
 * Each test that sends answers has a survey of its own: the server keeps them for the whole run.
 */
@RunWith(RobolectricTestRunner::class)
// tall enough for a whole page to be laid out
@Config(qualifiers = "w360dp-h2000dp")
class Survey2FragmentTest {
    /**
     * JUnit needs a public getter for the rule; tests call app.start to get the running
     * MainActivity.
     */
    @get:Rule
    val app = StartedApp()

    /**
     * Pre-order list of this view and all its descendants, built eagerly; a view that is not a
     * ViewGroup yields just itself.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    /**
     * Filtering on isShown drops views on hidden pages or under a gone parent, so texts() and
     * find() match only what is on screen.
     */
    private fun MainActivity.shown(): List<View> = findViewById<View>(R.id.container).all().filter { it.isShown }

    private fun MainActivity.texts() = shown().filterIsInstance<TextView>().map { it.text.toString() }

    /**
     * Matches the exact text or the hint, so an empty EditText is found by its placeholder; first
     * throws when nothing matches, failing the test at that step.
     */
    private inline fun <reified T : TextView> MainActivity.find(text: String): T =
        shown().filterIsInstance<T>().first { it.text.toString() == text || it.hint?.toString() == text }

    /**
     * The cast throws ClassCastException if another screen is on top, which fails the test where
     * the wrong screen appeared.
     */
    private val MainActivity.survey get() = currentScreen as Survey2Fragment
    /**
     * Looked up again on each use, so its text and enabled state are always read from the survey's
     * current view.
     */
    private val MainActivity.next get() = survey.requireView().findViewById<Button>(R.id.nextButton)

    private fun MainActivity.tapNext() {
        // Asserting first makes a test fail here rather than pass a page the screen keeps shut.
        assertTrue(next.isEnabled)
        next.performClick()
        idle()
    }

    /** The Ankety tile: the survey list, once the server's surveys are in it. */
    private fun MainActivity.openSurveyList() {
        val dashboard = currentScreen as DashboardFragment
        // Finds the tile by its section guid; the cast assumes every dashboard item is a
        // BasicDashboardWidget and throws otherwise.
        val tile = dashboard.w.adapter!!.model.getItems().indexOfFirst { (it as BasicDashboardWidget).section.guid == 10000L }
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // tall screen of @Config keeps the tile on screen.
        dashboard.w.recyclerView!!.findViewHolderForAdapterPosition(tile)!!.itemView.performClick()
        // Waits for a known survey title in the list as the sign that the server's surveys have
        // loaded.
        idleUntil { currentScreen is Survey2ListFragment && texts().contains("Vánoční trhy") }
    }

    /** The survey of that title from the survey list. */
    private fun MainActivity.openSurvey(title: String) {
        val rows = (currentScreen as Survey2ListFragment).w.recyclerView!!
        // The row.parent check picks the list's own row views, not the texts inside them, so the
        // click reaches the row's listener.
        rows.all().first { row -> row.parent == rows && row.all().any { it is TextView && it.text == title } }.performClick()
        idleUntil { currentScreen is Survey2Fragment && texts().contains(title) }
    }

    /**
     * Null until the latest dialog is a showing AlertDialog containing the title, which lets
     * idleUntil wait for one particular dialog.
     */
    private fun latestDialog(title: String): AlertDialog? = (ShadowDialog.getLatestDialog() as? AlertDialog)
        ?.takeIf { it.isShowing && it.window!!.decorView.all().any { v -> v is TextView && v.text == title } }

    /**
     * A GPS fix at the given point, stamped with the current time and a 5 m accuracy.
     */
    private fun where(lat: Double, lng: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat
        longitude = lng
        accuracy = 5f
        time = System.currentTimeMillis()
    }

    @Test
    fun aSurveyIsAnsweredPageByPageAndItsResultsShow() {
        val activity = app.start()
        activity.openSurveyList()
        activity.openSurvey("Nový park u rybníka")
        // The survey's intro text shows before the first question.
        assertTrue(activity.texts().contains("Město chystá park u Hradního rybníka. Řekněte nám, co v něm chcete mít."))
        activity.tapNext()

        activity.find<RadioButton>("Lavičky").performClick()
        idle()
        activity.tapNext()
        // The rating page holds exactly one RatingBar; single throws otherwise. Its value is set
        // to 4 directly, with no touch.
        activity.shown().filterIsInstance<RatingBar>().single().rating = 4f
        idle()
        activity.tapNext()
        activity.find<CheckBox>("Večer").performClick()
        idle()
        activity.tapNext()
        activity.find<EditText>("Doplňte odpověď").setText("Pítko")
        idle()
        activity.tapNext()

        // the summary
        assertTrue(activity.texts().containsAll(listOf("- Lavičky", "- Večer", "\"Pítko\"")))
        // On the summary page the next button carries the send label.
        assertEquals(activity.getString(R.string.survey2_send), activity.next.text)
        activity.tapNext()
        idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.survey2_sent) }

        // answered, the survey opens again on its first question with the results of the server
        idleUntil { activity.texts().contains("1 (100%)") }
        // Once answered, the chosen option shows checked and disabled, so the answer cannot be
        // changed.
        assertTrue(activity.find<RadioButton>("Lavičky").isChecked)
        assertFalse(activity.find<RadioButton>("Lavičky").isEnabled)
        // Exactly three rows read "0 (0%)" in the server's results for this survey's first page.
        assertEquals(3, activity.texts().count { it == "0 (0%)" })
        activity.tapNext()
        // The rating page reports the single answer of 4 as the average.
        assertTrue(activity.texts().contains("Průměrné hodnocení: 4.0 (1 hlasů)"))
    }

    @Test
    fun answersGivenWithoutTheServerAreKeptAndSentOnTheNextLoad() {
        val activity = app.start()
        activity.openSurveyList()
        // The list has already loaded; the server is started and stopped at once so the answers
        // below cannot be sent.
        LocalServer.start().stop()

        activity.openSurvey("Víkendové spoje do Havlíčkova Brodu")
        activity.tapNext()
        activity.find<RadioButton>("Ano").performClick()
        idle()
        activity.tapNext()
        // The second tap sends from the summary page, and the app reports the answers as waiting.
        activity.tapNext()
        idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.survey2_waiting) }

        // Back on the list, the survey is marked as having answers waiting.
        activity.onBackPressed()
        idleUntil { activity.texts().contains(activity.getString(R.string.survey2_answers_waiting)) }

        LocalServer.start()
        val list = activity.currentScreen as Survey2ListFragment
        // Reloads the list by invoking the fragment's reload function; the waiting answers are
        // expected to go out on that load.
        list.w.reloadFunc!!.invoke()
        idleUntil { activity.texts().contains(activity.getString(R.string.survey2_answered)) }
        assertFalse(activity.texts().contains(activity.getString(R.string.survey2_answers_waiting)))
    }

    @Test
    fun aGeolocatedSurveyStaysLockedOutsideItsAreaAndOpensInside() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        // The permission is granted before the app starts, so the app can read the simulated
        // location.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = shadowOf(context.getSystemService(LocationManager::class.java))
        // Lom Vírův, some 800 m from the castle
        locations.simulateLocation(where(49.6201, 15.3712))

        // The survey id in the start extras opens that survey directly, without the list.
        val activity = app.start { putExtra(DEEPLINK_SURVEY_ID, "hrad") }
        // A geolocated survey shows the check-location label on its button until it is unlocked.
        idleUntil { activity.next.text == activity.getString(R.string.survey2_check_location) }
        activity.tapNext()
        idleUntil { latestDialog("Neúspěšné odemčení ankety") != null }
        latestDialog("Neúspěšné odemčení ankety")!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // After the failure dialog is dismissed, the survey stays locked.
        assertEquals(activity.getString(R.string.survey2_check_location), activity.next.text)

        // at the castle's gate
        locations.simulateLocation(where(49.6153, 15.3643))
        // No tap follows the new fix: the simulated location alone leads to the success dialog.
        idleUntil { latestDialog("Úspěšné odemčení ankety") != null }
        latestDialog("Úspěšné odemčení ankety")!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { activity.next.text == activity.getString(R.string.next) }
        // the map closed, the survey's title is back
        assertEquals((activity.currentScreen as Survey2Fragment).sectionTitle, activity.findViewById<Toolbar>(R.id.toolbar).title)
        activity.tapNext()
        assertTrue(activity.texts().contains("Jak se vám prohlídka líbila?"))
    }

    @Test
    fun aRequiredQuestionKeepsTheNextPageShutAndAnOtherAnswerIsSentAsText() {
        val activity = app.start()
        activity.openSurveyList()
        activity.openSurvey("Vánoční trhy")
        activity.tapNext()
        // A required question keeps next disabled until it has an answer.
        assertFalse(activity.next.isEnabled)

        // Typing into the other-answer field enables next, and the summary lists the typed text as
        // an answer.
        activity.find<EditText>("Vlastní odpověď").setText("Perníčky")
        idle()
        activity.tapNext()
        assertTrue(activity.texts().contains("- Perníčky"))
        activity.tapNext()
        idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.survey2_sent) }

        // the server counts it as an "other" answer, no choice
        idleUntil { activity.texts().contains("1 (100%)") }
        // With the answer counted as "other", exactly two rows read "0 (0%)".
        assertEquals(2, activity.texts().count { it == "0 (0%)" })
    }
}
