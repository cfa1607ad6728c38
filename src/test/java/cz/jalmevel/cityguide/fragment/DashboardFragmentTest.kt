package cz.jalmevel.cityguide.fragment

import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.StartedApp
import cz.jalmevel.cityguide.currentScreen
import cz.jalmevel.cityguide.idle
import cz.jalmevel.cityguide.widget.BasicDashboardWidget
import cz.jalmevel.et_kutils.widgetBase.SwipeAndDragHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The dashboard on the local server's feed: its root sections as tiles (Průvodce městem 1, Mapa 4, Kultura 5, Aktuality 6, Závady 8000, Moje hlášení 8001, Ankety 10000, Parkování 11000, Bazar 12000; the maps feed's Doprava 9000, Mapa města 9001, Trhy 9002). */
@RunWith(RobolectricTestRunner::class)
class DashboardFragmentTest {
    @get:Rule
    val app = StartedApp()

    private fun tileGuids(screen: DashboardFragment) =
            screen.w.adapter!!.model.getItems().map { (it as BasicDashboardWidget).section.guid }

    private fun tileView(screen: DashboardFragment, position: Int): View =
            screen.w.recyclerView!!.findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun aTileOpensItsSectionList() {
        val activity = app.start()
        val dashboard = activity.currentScreen as DashboardFragment
        assertEquals(1L, tileGuids(dashboard).first())

        tileView(dashboard, 0).performClick()
        idle()

        assertEquals(1L, (activity.currentScreen as ListFragmentSimple).section.guid)
    }

    @Test
    fun tilesKeepANewOrder() {
        val activity = app.start()
        assertEquals(listOf(1L, 4L, 5L, 6L, 8000L, 8001L, 9000L, 9001L, 9002L, 10000L, 11000L, 12000L, 15000L), tileGuids(activity.currentScreen as DashboardFragment))

        // The dashboard's toolbar entry opens the reordering screen.
        openMenuItem(activity, activity.getString(R.string.dashboard_edit))
        val edit = activity.currentScreen as DashboardEditFragment
        val list = edit.w.recyclerView!!
        // A drag of the first tile onto the second (what the attached ItemTouchHelper reports to the adapter).
        SwipeAndDragHelper(edit.w.adapter!!, SwipeAndDragHelper.Type.DRAG)
                .onMove(list, list.findViewHolderForAdapterPosition(0)!!, list.findViewHolderForAdapterPosition(1)!!)
        idle()
        val save = activity.findViewById<Button>(R.id.savingButton)
        assertTrue(save.isEnabled)
        save.performClick()
        idle()

        assertEquals(listOf(4L, 1L, 5L, 6L, 8000L, 8001L, 9000L, 9001L, 9002L, 10000L, 11000L, 12000L, 15000L), tileGuids(activity.currentScreen as DashboardFragment))
        // The save bar went with the reordering screen.
        assertNull(activity.findViewById<Button>(R.id.savingButton))
    }

    private fun openMenuItem(activity: MainActivity, title: String) {
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        val item = (0 until menu.size()).map { menu.getItem(it) }.first { it.title == title }
        menu.performIdentifierAction(item.itemId, 0)
        idle()
    }
}
