/*
 * Tests the staff side of tickets on the local server: sign-in from the tickets section, sign-out,
 * a refused password, the staff list's filter dialog (states, categories, own tickets, a date
 * range), taking over a ticket, and changing a state from the map. signIn fills the login form and
 * waits for either the NAME row or a dialog, so it serves both success and refusal; staffList
 * signs in, goes back and opens the staff list from the lowercase menu item shown after sign-in.
 * Tests that change tickets create their own with a nanoTime title, since the server keeps tickets
 * across tests.
 */
package cz.jalmevel.cityguide.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.StartedApp
import cz.jalmevel.cityguide.currentScreen
import cz.jalmevel.cityguide.idle
import cz.jalmevel.cityguide.idleUntil
import cz.jalmevel.cityguide.utils.TicketProfiPrefs
import cz.jalmevel.cityguide.widget.DateFilterWidget
import cz.jalmevel.cityguide.widget.MPFilterRowWidget
import cz.jalmevel.cityguide.widget.MpFilterHeaderWidget
import cz.jalmevel.et_kutils.tickets.TicketWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The ticket staff (Ticketing Profi) from the tickets section (Závady) on the local server's staff backend. */
@RunWith(RobolectricTestRunner::class)
class TicketProfiListFragmentTest {
    @get:Rule
    val app = StartedApp()

    /** Opens the sign-in from the tickets section's "Ticketing Profi" and sends the e-mail and password given. */
    private fun MainActivity.signIn(email: String, password: String): TicketProfiLoginFragment {
        // The tile is found by its section id.
        openTile(8000L)
        openMenuItem("Ticketing Profi")
        val login = currentScreen as TicketProfiLoginFragment
        login.w.row("EMAIL").type(email)
        login.w.row("PASSWORD").type(password)
        login.w.row("LOGIN_BUTTON").findViewById<AppCompatButton>(R.id.button).performClick()
        // Waits for either outcome, the NAME row on success or a shown dialog on refusal, and
        // returns in both cases, so callers check which one it was.
        idleUntil { login.w.adapter!!.model.getByStringId("NAME") != null || ShadowDialog.getLatestDialog()?.isShowing == true }
        return login
    }

    /** Signs in as Petr, then goes back to the tickets, whose "ticketing profi" item opens the staff list. */
    private fun MainActivity.staffList(): TicketProfiListFragment {
        signIn("technik@lipnice.example", "Lampa2026")
        // Back on the tickets, the menu holds the lowercase item that opens the staff list.
        onBackPressed()
        idle()
        openMenuItem("ticketing profi")
        val list = currentScreen as TicketProfiListFragment
        // Waits for the server's tickets before callers read titles.
        idleUntil { list.titles().isNotEmpty() }
        return list
    }

    private fun TicketProfiListFragment.titles() = w.adapter!!.model.getItems().filterIsInstance<TicketWidget>().map { it.titleText }

    /**
     * Opens the filter from the menu and returns the dialog fragment found by its tag in this
     * list's child fragments.
     */
    private fun TicketProfiListFragment.filter(): TicketProfiFilterDialogFragment {
        (activity as MainActivity).openMenuItem(getString(R.string.filter))
        return childFragmentManager.findFragmentByTag("dialog_ticket_profi_filter") as TicketProfiFilterDialogFragment
    }

    /**
     * The position comes from the dialog adapter's items, so the view is the row of the first
     * matching widget.
     */
    private fun TicketProfiFilterDialogFragment.row(matches: (MyDynamicWidget<*>) -> Boolean): View =
        dialog!!.findViewById<RecyclerView>(R.id.recyclerView).viewOf(adapter!!.model.getItems().indexOfFirst(matches))

    /**
     * Matches a row's text or a header's text, so both a single option and a whole group's switch
     * can be toggled.
     */
    private fun TicketProfiFilterDialogFragment.switch(text: String) = row { (it as? MPFilterRowWidget)?.text == text || (it as? MpFilterHeaderWidget)?.headerText == text }
        .findViewById<SwitchCompat>(R.id.switchFilter)

    @Test
    fun aStaffMemberSignsInAndSeesTheTickets() {
        val activity = app.start()
        val login = activity.signIn("technik@lipnice.example", "Lampa2026")
        // On success the profile's NAME row holds the staff member's first name.
        assertEquals("Petr", (login.w.adapter!!.model.getByStringId("NAME") as EditTextWidget).textValue)

        activity.onBackPressed()
        idle()
        activity.openMenuItem("ticketing profi")
        val list = activity.currentScreen as TicketProfiListFragment
        idleUntil { list.titles().isNotEmpty() }
        assertTrue(list.titles().containsAll(listOf("Výmol v Hradní ulici", "Nesvítí lampa na náměstí")))
    }

    @Test
    fun signingOutLeavesTheTicketsWithoutTheStaffList() {
        val activity = app.start()
        val login = activity.signIn("dispecer@lipnice.example", "Vymol2026")
        // Signing out brings back the login form with its EMAIL row and clears the stored
        // response.
        login.w.row("SIGN_OUT_BUTTON").findViewById<AppCompatButton>(R.id.button).performClick()
        idle()
        assertNotNull(login.w.adapter!!.model.getByStringId("EMAIL"))
        assertNull(TicketProfiPrefs.response)

        activity.onBackPressed()
        idle()
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        // After sign-out the tickets' menu no longer has the staff list item.
        assertFalse((0 until menu.size()).any { menu.getItem(it).title == "ticketing profi" })
    }

    @Test
    fun aWrongPasswordIsRefusedAndTheFormStays() {
        val activity = app.start()
        activity.openTile(8000L)
        activity.openMenuItem("Ticketing Profi")
        val login = activity.currentScreen as TicketProfiLoginFragment
        login.w.row("EMAIL").type("technik@lipnice.example")
        val button = login.w.row("LOGIN_BUTTON").findViewById<AppCompatButton>(R.id.button)
        // The login button stays disabled until both fields are filled.
        assertFalse("no password yet", button.isEnabled)

        login.w.row("PASSWORD").type("Lampa2025")
        assertTrue(button.isEnabled)
        button.performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }

        // latestDialog is Robolectric's latest dialog, and its message states the refusal.
        assertEquals("Neuspěšné přihlášení", latestDialog.findViewById<TextView>(android.R.id.message).text)
        // The PASSWORD row remains, so the form stays, and nothing is stored.
        assertNotNull(login.w.adapter!!.model.getByStringId("PASSWORD"))
        assertNull(TicketProfiPrefs.response)
    }

    @Test
    fun theFilterKeepsTheCheckedStatesAndCategories() {
        val activity = app.start()
        val list = activity.staffList()
        val dialog = list.filter()

        // Turning the open state off hides the pothole and leaves the lamp ticket.
        dialog.switch("otevřený").performClick()
        idleUntil { !list.titles().contains("Výmol v Hradní ulici") }
        assertTrue(list.titles().contains("Nesvítí lampa na náměstí"))

        // Open is switched back on before "Komunikace" goes off, so only the category filter is in
        // force.
        dialog.switch("otevřený").performClick()
        dialog.switch("Komunikace").performClick()
        idleUntil { !list.titles().contains("Nesvítí lampa na náměstí") }
        assertTrue(list.titles().contains("Výmol v Hradní ulici"))
    }

    @Test
    fun aTakenOverTicketIsAmongMyTickets() {
        // nanoTime makes the title unique, because the server keeps tickets across tests.
        val title = "Rozbitý hydrant ${System.nanoTime()}"
        reportedTicket(title)
        val activity = app.start()
        val list = activity.staffList()
        list.w.row { (it as? TicketWidget)?.titleText == title }.performClick()
        idle()
        val detail = activity.currentScreen as TicketDetailFragment
        // The take-over row appears only once the detail has loaded for staff.
        idleUntil { detail.w.adapter!!.model.getByStringId("take_over") != null }
        detail.w.row("take_over").findViewById<AppCompatButton>(R.id.button).performClick()
        // Done once the ticket's assignee is the signed-in staff member.
        idleUntil { detail.ticketDetailViewModel.ticket.value?.assignee?.firstName == "Petr" }
        // A taken-over ticket has no take-over row.
        assertNull(detail.w.adapter!!.model.getByStringId("take_over"))

        activity.onBackPressed()
        idle()
        (activity.currentScreen as TicketProfiListFragment).filter().switch("Mé závady").performClick()
        // With "Mé závady" on, tickets assigned to others are hidden.
        idleUntil { !list.titles().contains("Nesvítí lampa na náměstí") }
        assertTrue(list.titles().containsAll(listOf(title, "Výmol v Hradní ulici")))
    }

    @Test
    fun clearingTheDateRangeSwitchesTheDateFilterOff() {
        val activity = app.start()
        val list = activity.staffList()
        val dialog = list.filter()
        // The row whose from label is "od:" opens the from-date picker, found by its tag in the
        // dialog's parent fragment manager.
        dialog.row { (it as? DateFilterWidget)?.from == "od:" }.performClick()
        idle()
        val picker = dialog.parentFragmentManager.findFragmentByTag("DatepickerdialogFrom") as DatePickerDialog
        picker.onDayOfMonthSelected(2026, 0, 5)
        // A day is selected and confirmed with the picker's OK button, which applies the range.
        picker.requireView().findViewById<View>(R.id.mdtp_ok).performClick()
        idleUntil { !list.titles().contains("Výmol v Hradní ulici") }
        // Setting a range turns the date switch on.
        assertTrue(dialog.switch("Datum").isChecked)

        // The row's cancel image clears the range; the switch turns off and the hidden ticket
        // returns.
        dialog.row { (it as? DateFilterWidget)?.from == "od:" }.findViewById<ImageView>(R.id.imgCancel).performClick()
        idleUntil { list.titles().contains("Výmol v Hradní ulici") }
        assertFalse(dialog.switch("Datum").isChecked)
    }

    @Test
    fun aTicketOpenedOnTheMapChangesItsState() {
        val title = "Spadlá větev ${System.nanoTime()}"
        // The same coordinates place the ticket and are tapped on the map below.
        val id = reportedTicket(title, 49.6321, 15.3905)
        val activity = app.start()
        activity.staffList()
        activity.openMenuItem(activity.getString(R.string.map))
        val map = activity.currentScreen as TicketProfiMapFragment
        // The pins are the features of the symbol layer's GeoJSON source; a missing map, style or
        // source gives an empty list, so the wait goes on while the map loads.
        fun pins() = (map.mapBoxMap?.style?.getSource(map.getSourceIdForLayer(map.SYMBOL_BASIC_LAYER)) as? GeoJsonSource)
            ?.querySourceFeatures(null).orEmpty()
        idleUntil { pins().any { it.getStringProperty("PROPERTY_GUID") == id } }

        map.tapAt(LatLng(49.6321, 15.3905))
        // Looked up on each call rather than kept, so it reads whatever fragment the info window
        // holds at that moment.
        fun detail() = map.childFragmentManager.findFragmentById(R.id.infoWindowFrameLayout) as TicketDetailFragment
        idleUntil { detail().ticketDetailViewModel.ticket.value?.id == id }

        detail().w.row("state").findViewById<AppCompatButton>(R.id.button).performClick()
        idle()
        chooseInLatestDialog(1)
        // Safe calls, because the detail's adapter may not be set up yet while it loads.
        idleUntil { detail().w.adapter?.model?.getItems()?.any { (it as? TextWidget)?.text == "Stav: předaný k řešení" } == true }
        // The change is checked on the server too: the ticket's listed status field reads 2.
        assertEquals(2, listedTickets().first { it["id"].asString == id }["status"].asInt)
    }
}
