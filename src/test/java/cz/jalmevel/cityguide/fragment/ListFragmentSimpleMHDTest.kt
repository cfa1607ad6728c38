/*
 * Checks a stop's departure board under Robolectric against the local server's timetable. openStop
 * walks from the guide tile through the stop list to ListFragmentSimpleMHD. rows reads the widgets
 * now in the board's adapter model, and the tests poll it with idleUntil because departures arrive
 * after a request. The tests cover a loaded board with header, departures and footer, a reload
 * from the toolbar, a stopped server, parsing a five-field departure, and a stop whose attributes
 * are emptied before its board opens.
 */
package cz.jalmevel.cityguide.fragment

import android.view.View
import androidx.appcompat.widget.Toolbar
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.StartedApp
import cz.jalmevel.cityguide.currentScreen
import cz.jalmevel.cityguide.idle
import cz.jalmevel.cityguide.idleUntil
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.widget.DepartsFooterWidget
import cz.jalmevel.cityguide.widget.DepartsHeaderWidget
import cz.jalmevel.cityguide.widget.ListItemWidgetMHD
import cz.jalmevel.cityguide.widget.NoDataWidget
import cz.jalmevel.localserver.LocalServer
import cz.jalmevel.et_kutils.getThemeColor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A stop's departure board: Průvodce městem → Zastávky MHD → Náměstí (stop LIP-NAM of the local server's timetable). */
@RunWith(RobolectricTestRunner::class)
class ListFragmentSimpleMHDTest {
    @get:Rule
    val app = StartedApp()

    /**
     * Tile 1 opens a ListFragmentSimple. Each tapRow replaces the current screen, so currentScreen
     * is read again after each tap.
     */
    private fun openStop(activity: MainActivity): ListFragmentSimpleMHD {
        (activity.openTile(1L) as ListFragmentSimple).tapRow("Zastávky MHD")
        (activity.currentScreen as ListFragmentSimple).tapRow("Náměstí")
        return activity.currentScreen as ListFragmentSimpleMHD
    }

    /**
     * Reads the model on every call, so a reload that replaces the rows is seen by later calls.
     */
    private fun ListFragmentSimpleMHD.rows() = w.adapter!!.model.getItems()

    @Test
    fun aStopShowsItsDeparturesWithDelayAndAlertAndRefreshes() {
        val activity = app.start()
        val board = openStop(activity)
        // The board fills only after its request returns. Waiting for a departure row makes the
        // reads below see the loaded board.
        idleUntil { board.rows().any { it is ListItemWidgetMHD } }

        val rows = board.rows()
        // The casts expect the stop's notice header first and a footer last; any other order fails
        // the test.
        assertEquals("Zastávka Náměstí je do konce ledna přesunuta před radnici.", (rows.first() as DepartsHeaderWidget).text)
        val departures = rows.filterIsInstance<ListItemWidgetMHD>()
        // Line 1 runs on time (green), low-floor; line 2 is 4 minutes late (red).
        val onTime = departures.first { it.busNumber == "1" }
        assertEquals("Nádraží", onTime.titleText)
        // delayColor is compared with the resolved theme attribute, so the check follows whatever
        // the theme's departsGreen is.
        assertEquals(activity.getThemeColor(R.attr.departsGreen), onTime.delayColor)
        assertTrue(onTime.accesible)
        // Only the prefix is checked because the departure time after it depends on the clock. The
        // subtitle doubles as the failure message.
        assertTrue(onTime.subtitleText, onTime.subtitleText.startsWith("nízkopodlažní, odjezd v "))
        val late = departures.first { it.busNumber == "2" }
        assertEquals(activity.getThemeColor(R.attr.departsRed), late.delayColor)
        assertEquals("zpoždění 4 min", late.subtitleText)
        // The footer instance is kept to detect the reload, since a rebuilt board puts a new
        // footer last.
        val footer = rows.last() as DepartsFooterWidget

        // The toolbar's refresh loads the board again.
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        // The refresh item is found by its title, so first fails if no toolbar item carries the
        // update text.
        val update = (0 until menu.size()).map { menu.getItem(it) }.first { it.title == activity.getString(R.string.update) }
        menu.performIdentifierAction(update.itemId, 0)
        // Reference inequality of the last row is the sign that the rows were rebuilt.
        idleUntil { board.rows().last() !== footer }
        assertNotSame(footer, board.rows().last())
        assertTrue(board.rows().any { it is ListItemWidgetMHD })
    }

    @Test
    fun anUnreachableServerSaysSo() {
        val activity = app.start()
        val board = openStop(activity)
        idleUntil { board.rows().any { it is ListItemWidgetMHD } }
        // The server is stopped after the first load so that the next request made by showData
        // fails.
        LocalServer.start().stop()

        // On that failure the departures go, and the single() below expects exactly one
        // NoDataWidget with the general no-internet text.
        board.showData()
        idleUntil { board.rows().none { it is ListItemWidgetMHD } }
        assertEquals(activity.getString(R.string.error_no_internet_general), (board.rows().single() as NoDataWidget).text)
    }

    @Test
    fun aDepartureOfFiveFieldsIsShownWithoutTheLowFloorSign() {
        val board = openStop(app.start())
        // A five-field list whose third field is empty: the title comes from the second field, the
        // low-floor flag stays false and the subtitle starts with the bare departure phrase.
        val departure = board.parseAndGetWidget(listOf("5", "Lom Vírův", "", "7 min", "1"))
        assertEquals("Lom Vírův", departure.titleText)
        assertFalse(departure.accesible)
        assertTrue(departure.subtitleText, departure.subtitleText.startsWith("odjezd v "))
    }

    @Test
    fun aStopWithoutAnIdEndsItsLoading() {
        val activity = app.start()
        // The stop's own ItemFull is taken from the open board's arguments under BUNDLE_KEY_ITEM.
        // The new board therefore differs only in its emptied attributes.
        val stop = openStop(activity).requireArguments().getSerializable("BUNDLE_KEY_ITEM") as ItemFull
        stop.attributes = listOf()
        activity.navigator.navigate(ListFragmentSimpleMHD.newInstance(stop))
        idle()

        val board = activity.currentScreen as ListFragmentSimpleMHD
        // fl_loading being GONE shows that loading ended even though no departures were fetched.
        assertEquals(View.GONE, board.w.containerCoordinatorLayout!!.findViewById<View>(R.id.fl_loading).visibility)
        assertTrue(board.rows().none { it is ListItemWidgetMHD })
    }
}
