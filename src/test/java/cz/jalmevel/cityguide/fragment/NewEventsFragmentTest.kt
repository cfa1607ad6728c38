/*
 * Tests the tag filter of the events section under Robolectric. viewOf scrolls the RecyclerView so
 * the row at a position gets a view holder, then returns its view. The test opens the section from
 * the dashboard and adds the výstava filter in the filter dialog. It then checks the saved
 * filter's count and opens the filter to see the events with that tag.
 */
package cz.jalmevel.cityguide.fragment

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.StartedApp
import cz.jalmevel.cityguide.currentScreen
import cz.jalmevel.cityguide.idle
import cz.jalmevel.cityguide.widget.EventsFilterWidget
import cz.jalmevel.cityguide.widget.ListItemWidgetV2
import cz.jalmevel.cityguide.widget.NewFilterEventWidget
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The events section of the local server's feed (Kultura, cityguide://events; its filter: trhy, hudba, výstava). */
@RunWith(RobolectricTestRunner::class)
class NewEventsFragmentTest {
    @get:Rule
    val app = StartedApp()

    /**
     * Scrolling and idling bind the row first, because findViewHolderForAdapterPosition returns
     * null for unbound rows and the !! would then throw.
     */
    private fun RecyclerView.viewOf(position: Int): View {
        scrollToPosition(position)
        idle()
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun aSavedTagFilterListsOnlyTheEventsWithItsTag() {
        val activity = app.start()
        val dashboard = activity.currentScreen as DashboardFragment
        dashboard.w.recyclerView!!.viewOf(2).performClick() // the tile Kultura
        idle()
        val events = activity.currentScreen as NewEventsFragment
        // A lambda, so each call reads the current model that adding and saving the filter
        // rebuild.
        val model = { events.w.adapter!!.model.getItems() }

        // "+ Přidat filtr" opens the dialog listing the section's filter options
        events.w.recyclerView!!.viewOf(model().indexOfFirst { it is NewFilterEventWidget })
                .findViewById<CardView>(R.id.cardView).performClick()
        idle()
        // The dialog is the AlertDialog of the child fragment tagged dialog_filter_events.
        val dialog = (events.childFragmentManager.findFragmentByTag("dialog_filter_events") as NewEventsFilterDialog).dialog as AlertDialog
        // Only the child views laid out at the moment are searched, so the výstava row has to be
        // among them.
        val rows = dialog.findViewById<RecyclerView>(R.id.recyclerView)!!
        (0 until rows.childCount).map { rows.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.textRow).text == "výstava" }
                .findViewById<SwitchCompat>(R.id.switchFilter).performClick()
        idle()
        // The positive button saves the filter, which adds an EventsFilterWidget titled výstava.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()

        // The saved filter counts its events and opens them
        val position = model().indexOfFirst { it is EventsFilterWidget && it.title == "výstava" }
        // Exactly one event of the feed carries the výstava tag.
        assertEquals(1, (model()[position] as EventsFilterWidget).count)
        events.w.recyclerView!!.viewOf(position).findViewById<CardView>(R.id.cardView).performClick()
        idle()

        // Opening the filter shows a NewEventsFragment whose list holds only that event.
        val listed = (activity.currentScreen as NewEventsFragment).w.adapter!!.model.getItems()
                .filterIsInstance<ListItemWidgetV2>().map { it.titleText }
        assertEquals(listOf("Výstava Lipnice v proměnách času"), listed)
    }
}
