/*
 * Drives the new-event form end to end under Robolectric, then checks the stored event on the
 * local server. The StartedApp rule starts the app, and the test opens the events tile and its add
 * menu item. It fills the form row by row through the fragment's widget list w, submits it, and
 * reads the server's events/add endpoint. The helpers field and pickDate find rows in w by hint or
 * widget type and work the platform date and time dialogs. They call idle after each step so the
 * form reacts before the next step runs.
 */
package cz.jalmevel.cityguide.fragment

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.Spinner
import androidx.appcompat.widget.AppCompatButton
import com.google.gson.JsonParser
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.StartedApp
import cz.jalmevel.cityguide.currentScreen
import cz.jalmevel.cityguide.idle
import cz.jalmevel.cityguide.idleUntil
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.widgetBase.widgets.DateFromToWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.ImagePickWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextPickerWidget
import cz.jalmevel.localserver.LocalServer
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

/** The events section's (Kultura) "Přidat akci" control: the new event form and its submission. */
@RunWith(RobolectricTestRunner::class)
class EventFragmentTest {
    /**
     * The rule starts the app for each test, and app.start() yields the activity that the test
     * drives.
     */
    @get:Rule
    val app = StartedApp()

    /**
     * Finds the EditTextWidget row whose hint equals the string resource [hint]. The safe cast
     * turns rows of any other widget type into null, so they never match.
     */
    private fun EventFragment.field(hint: Int) = w.row { (it as? EditTextWidget)?.hint == getString(hint) }

    /** Picks [date] in the date dialog, then the time dialog, that the date row's [button] opens. */
    private fun EventFragment.pickDate(button: Int, date: Calendar) {
        // Only the first DateFromToWidget row is searched, and [button] picks its from or to side.
        // The click opens a DatePickerDialog, which latestDialog then returns.
        w.row { it is DateFromToWidget }.findViewById<View>(button).performClick()
        (latestDialog as DatePickerDialog).apply { updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the date leads to a time dialog. Idling lets it show before latestDialog is
        // read again; otherwise the cast to TimePickerDialog could still meet the date dialog.
        idle()
        (latestDialog as TimePickerDialog).apply { updateTime(date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE)) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idles so the chosen date and time reach the widget before the caller goes on.
        idle()
    }

    @Test
    fun anEventIsSubmittedWithTheDatesPickedAndReachesTheServer() {
        val activity = app.start()
        // The section with guid 5 is opened, and its "Přidat akci" menu item leads to the form
        // that currentScreen returns.
        activity.openTile(5L)
        activity.openMenuItem("Přidat akci")
        val form = activity.currentScreen as EventFragment
        // the dates first (a month from now, 18:00 to 21:00), then the photo and the place rebuild the form
        val from = Calendar.getInstance().apply { add(Calendar.MONTH, 1); set(Calendar.HOUR_OF_DAY, 18); set(Calendar.MINUTE, 0) }
        // The clone keeps the same day as from, so the event lasts three hours: 18:00 to 21:00 of
        // that day.
        val to = (from.clone() as Calendar).apply { set(Calendar.HOUR_OF_DAY, 21) }
        form.pickDate(R.id.fromButton, from)
        form.pickDate(R.id.toButton, to)
        // Opens the image picker, and pickPhoto then supplies the one photo that the server record
        // is expected to hold.
        form.w.row { it is ImagePickWidget }.findViewById<View>(R.id.btn).performClick()
        idle()
        activity.pickPhoto()
        form.field(R.string.event_name_kutils).type("Koncert v kostele")
        form.w.row { it is TextPickerWidget<*, *> }.findViewById<Spinner>(R.id.nameSpinner).setSelection(0)
        form.field(R.string.event_desc_kutils).type("Varhanní koncert.")
        // The place row's button opens the place picker, and pickPlace and lookUpAddress then set
        // the place and its address.
        form.field(R.string.where_kutils).findViewById<View>(R.id.button).performClick()
        idle()
        pickPlace(form)
        lookUpAddress()
        form.field(R.string.email_sender_kutils).type("poradatel@example.cz")

        // Submits through the RoundedButtonWidget row. The wait below relies on the app showing
        // NewEventsFragment after the submission.
        form.w.row { it is RoundedButtonWidget }.findViewById<AppCompatButton>(R.id.button).performClick()
        idleUntil { activity.currentScreen is NewEventsFragment }

        // A GET on events/add returns the server's stored events as a JSON array, and the body is
        // read once with string().
        val events = OkHttpClient().newCall(Request.Builder().url(LocalServer.start().baseUrl + "events/add").build()).execute().body!!.string()
        // Selects the submitted event by its title. first throws, and so fails the test, when no
        // stored event has that title.
        val event = JsonParser.parseString(events).asJsonArray.map { it.asJsonObject }.first { it["title"].asString == "Koncert v kostele" }
        assertEquals("Kultura", event["category"].asString)
        assertEquals(1, event["photos"].asJsonArray.size())
        // The expected values go through the same formatter as the stored strings, so the check
        // holds whatever precision that format keeps.
        assertEquals(listOf(from, to).map { it.time.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM) }, listOf(event["dateFrom"].asString, event["dateTo"].asString))
    }
}
