/*
 * Covers the tickets section against the local server: sending a new ticket, the form's checks on
 * required fields and the e-mail, a draft saved while the server is down then swiped away and
 * restored, and the category filter. Helpers reach the list through the dashboard tile, find form
 * rows by their string ids, and read the send state from the form's last widget rather than from a
 * view. Each test starts the app anew through the StartedApp rule.
 */
package cz.jalmevel.cityguide.fragment

import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.StartedApp
import cz.jalmevel.cityguide.currentScreen
import cz.jalmevel.cityguide.idle
import cz.jalmevel.cityguide.idleUntil
import cz.jalmevel.cityguide.widget.ListItemWidgetHeader
import cz.jalmevel.cityguide.widget.SlideWidget
import cz.jalmevel.et_kutils.tickets.TicketPrefs
import cz.jalmevel.et_kutils.tickets.TicketWidget
import cz.jalmevel.et_kutils.widgetBase.SwipeAndDragHelper
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import cz.jalmevel.localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.google.android.material.R as MaterialR

/** The tickets section (Závady, cityguide://tickets) of the local server's feed and its ticketing backend. */
@RunWith(RobolectricTestRunner::class)
class TicketListFragmentTest {
    @get:Rule
    val app = StartedApp()

    /**
     * Waits until a TicketWidget is listed, so callers see the server's tickets and not an empty
     * list.
     */
    private fun MainActivity.ticketList(): TicketListFragment {
        openTile(8000L)
        val list = currentScreen as TicketListFragment
        idleUntil { list.titles().isNotEmpty() }
        return list
    }

    /**
     * Only ticket rows, in adapter order; headers and other widgets are skipped.
     */
    private fun TicketListFragment.titles() = w.adapter!!.model.getItems().filterIsInstance<TicketWidget>().map { it.titleText }

    /**
     * Assumes the form's last item is the send button; the cast throws otherwise.
     */
    private fun TicketCreateFragment.sendEnabled() = (w.adapter!!.model.getItems().last() as RoundedButtonWidget).enable

    /** Fills in the new ticket form: category "Zeleň", the texts, the place from the picker. */
    private fun TicketCreateFragment.fill(title: String) {
        // The spinner is set by position, so this depends on the order of categories in the form.
        w.row("category").findViewById<Spinner>(R.id.nameSpinner).setSelection(3)
        w.row("TITLE").type(title)
        w.row("DESCRIPTION").type("Spadlý strom přes cestu.")
        w.row("place").findViewById<View>(R.id.button).performClick()
        idle()
        // The place picker is completed, and control returns to the form.
        pickPlace(this)
    }

    @Test
    fun aNewTicketIsSentAndShowsInTheListAndItsDetail() {
        val activity = app.start()
        activity.ticketList()
        activity.openMenuItem(activity.getString(R.string.nova))
        val form = activity.currentScreen as TicketCreateFragment
        form.fill("Spadlý strom u hradu")
        // the picker closed, the form's title is back
        assertEquals(activity.getString(R.string.new_defect), activity.findViewById<Toolbar>(R.id.toolbar).title)
        form.w.row("image_0").findViewById<View>(R.id.btn).performClick()
        activity.pickPhoto()
        // One pick adds exactly one image path to the ticket.
        assertEquals(1, form.ticket.imagesPath.size)
        assertTrue(form.sendEnabled())

        form.w.row("send").findViewById<AppCompatButton>(R.id.button).performClick()
        // The safe cast lets the wait pass over the form while sending, until the list shows the
        // new title.
        idleUntil { (activity.currentScreen as? TicketListFragment)?.titles()?.contains("Spadlý strom u hradu") == true }

        (activity.currentScreen as TicketListFragment).w.row { (it as? TicketWidget)?.titleText == "Spadlý strom u hradu" }.performClick()
        idle()
        val detail = activity.currentScreen as TicketDetailFragment
        idleUntil { detail.ticketDetailViewModel.ticket.value != null }
        val rows = detail.w.adapter!!.model.getItems()
        // The detail's first two text rows are the title and the open state.
        assertEquals(listOf("Spadlý strom u hradu", "Stav: otevřený"), rows.filterIsInstance<TextWidget>().take(2).map { it.text })
        // The single SlideWidget holds the one photo that was sent.
        assertEquals(1, rows.filterIsInstance<SlideWidget>().single().list.size)
    }

    @Test
    fun sendStaysOffUntilTheFormIsCompleteAndTheEmailValid() {
        val activity = app.start()
        activity.ticketList()
        activity.openMenuItem(activity.getString(R.string.nova))
        val form = activity.currentScreen as TicketCreateFragment
        form.w.row("category").findViewById<Spinner>(R.id.nameSpinner).setSelection(1)
        form.w.row("TITLE").type("Přeplněný koš")
        form.w.row("place").findViewById<View>(R.id.button).performClick()
        idle()
        pickPlace(form)
        // With category, title and place filled but no description, send stays off.
        assertFalse("no description", form.sendEnabled())

        form.w.row("DESCRIPTION").type("Koš u zastávky je plný.")
        // The e-mail is still empty here, yet send is on: an empty e-mail passes the check.
        assertTrue(form.sendEnabled())

        val email = form.w.row("EMAIL")
        email.type("jan.novak@")
        assertFalse("an invalid e-mail", form.sendEnabled())
        // A partial e-mail turns send off and sets the e-mail row's error text.
        assertEquals(activity.getString(R.string.invalid_email_kutils), email.findViewById<TextInputLayout>(R.id.textInputLayout).error)
        email.type("jan.novak@example.cz")
        assertTrue(form.sendEnabled())
    }

    @Test
    fun aDraftSavedWhileTheServerIsDownSwipesAwayWithUndo() {
        val activity = app.start()
        activity.ticketList()
        activity.openMenuItem(activity.getString(R.string.nova))
        val form = activity.currentScreen as TicketCreateFragment
        form.fill("Rozbitá lavička")
        // The server is stopped after the form is filled, so sending fails and the ticket is kept
        // as a draft.
        LocalServer.start().stop()
        form.w.row("send").findViewById<AppCompatButton>(R.id.button).performClick()
        // orEmpty covers prefs that hold no drafts yet; the wait ends once the form's ticket id is
        // stored as a draft.
        idleUntil { form.ticket.id in TicketPrefs.inCompleteTickets.orEmpty().map { it.id } }

        activity.onBackPressed()
        idle()
        // The list's header leads to the drafts
        (activity.currentScreen as TicketListFragment).w.row { it is ListItemWidgetHeader }
            .findViewById<View>(R.id.actionTextView).performClick()
        idle()
        // The drafts are shown in another TicketListFragment, so titles() works on them too.
        val drafts = activity.currentScreen as TicketListFragment
        assertTrue(drafts.titles().contains("Rozbitá lavička"))

        val list = drafts.w.recyclerView!!
        val position = drafts.w.adapter!!.model.getItems().indexOfFirst { (it as? TicketWidget)?.titleText == "Rozbitá lavička" }
        // A new SwipeAndDragHelper over the list's adapter receives the row's view holder directly
        // instead of a swipe gesture.
        SwipeAndDragHelper(drafts.w.adapter!!, SwipeAndDragHelper.Type.SWIPE).onSwiped(list.viewOf(position).let { list.getChildViewHolder(it) }, 0)
        idle()
        assertFalse(drafts.titles().contains("Rozbitá lavička"))

        // The snackbar's action undoes the removal.
        activity.findViewById<View>(MaterialR.id.snackbar_action).performClick()
        idle()
        assertTrue(drafts.titles().contains("Rozbitá lavička"))
    }

    @Test
    fun theCategoryFilterHidesTheOtherCategories() {
        val activity = app.start()
        val list = activity.ticketList()
        // Both tickets are listed before any filter is set.
        assertTrue(list.titles().containsAll(listOf("Výmol v Hradní ulici", "Nesvítí lampa na náměstí")))

        activity.openMenuItem(activity.getString(R.string.filter))
        val dialog = list.childFragmentManager.findFragmentByTag("dialog_ticker_filter") as TicketFilterDialogFragment
        val rows = dialog.dialog!!.findViewById<RecyclerView>(R.id.recyclerView)
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.textHeader).text == "Komunikace" }
            .findViewById<SwitchCompat>(R.id.switchFilter).performClick()
        // Switching "Komunikace" off hides the pothole while the lamp ticket stays.
        idleUntil { !list.titles().contains("Výmol v Hradní ulici") }

        assertTrue(list.titles().contains("Nesvítí lampa na náměstí"))
    }
}
