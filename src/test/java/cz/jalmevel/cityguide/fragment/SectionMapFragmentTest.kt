/*
 * Checks the map section that the dashboard tile of section guid 4 opens. The first test waits for
 * the section's items to appear as features of the basic symbol layer's GeoJSON source. It then
 * taps one pin by turning its coordinates into a screen point, and checks the detail fragment
 * shown below the map and the hidden toolbar. The second test leaves the map with back and checks
 * that the dashboard's toolbar has its own title, no navigation icon and its own menu, whose
 * Hledat item still opens the search.
 */
package cz.jalmevel.cityguide.fragment

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.StartedApp
import cz.jalmevel.cityguide.currentScreen
import cz.jalmevel.cityguide.idle
import cz.jalmevel.cityguide.idleUntil
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.widget.BasicDashboardWidget
import kotlinx.android.synthetic.main.fragment_section_map.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The map section (Mapa, guid 4) of the local server's feed: its items as pins, a tapped pin's detail below the map. */
@RunWith(RobolectricTestRunner::class)
class SectionMapFragmentTest {
    @get:Rule
    val app = StartedApp()

    @Test
    fun theMapTileShowsTheItemsAndATappedOneOpensItsDetail() {
        val activity = app.start()
        val dashboard = activity.currentScreen as DashboardFragment
        // indexOfFirst gives -1 when no tile has guid 4; the view holder lookup then returns null
        // and the !! fails the test. The cast assumes every dashboard item is a
        // BasicDashboardWidget.
        val position = dashboard.w.adapter!!.model.getItems().indexOfFirst { (it as BasicDashboardWidget).section.guid == 4L }
        dashboard.w.recyclerView!!.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()

        val map = activity.currentScreen as SectionMapFragment
        // A map, style or source that is not ready yet gives an empty list, so idleUntil can keep
        // polling until the source is filled.
        fun pins() = (map.mapBoxMap?.style?.getSource(map.getSourceIdForLayer(map.SYMBOL_BASIC_LAYER)) as? GeoJsonSource)
                ?.querySourceFeatures(null).orEmpty()
        idleUntil { pins().size == 2 }
        // Each feature carries its item's guid as the PROPERTY_GUID number, read back as a long.
        assertEquals(setOf(102L, 103L), pins().map { it.getNumberProperty("PROPERTY_GUID").toLong() }.toSet())

        // A tap on the pin of Lom Vírův (103).
        val point = map.mapBoxMap!!.projection.toScreenLocation(LatLng(49.6201, 15.3712))
        val time = SystemClock.uptimeMillis()
        // A down and an up at the same point, 50 ms apart, make one tap on the map view.
        map.mapBoxMapView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, point.x, point.y, 0))
        map.mapBoxMapView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, point.x, point.y, 0))
        idle()

        // The tapped item's detail is a child fragment of the map screen, in the info window
        // frame, not a new screen.
        val detail = map.childFragmentManager.findFragmentById(R.id.infoWindowFrameLayout) as DetailFragment
        assertEquals(103L, (detail.requireArguments().getSerializable(DetailFragment.BUNDLE_ITEM) as ItemFull).guid)
        // the detail below the map leaves the activity's toolbar hidden
        assertEquals(View.GONE, activity.findViewById<Toolbar>(R.id.toolbar).visibility)
    }

    @Test
    fun afterTheMapTheDashboardsToolbarIsItsOwnAgain() {
        val activity = app.start()
        val dashboard = activity.currentScreen as DashboardFragment
        // The title is read before leaving, so it can be compared with the title after returning.
        val title = activity.supportActionBar!!.title
        val position = dashboard.w.adapter!!.model.getItems().indexOfFirst { (it as BasicDashboardWidget).section.guid == 4L }
        dashboard.w.recyclerView!!.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
        assertTrue(activity.currentScreen is SectionMapFragment)
        activity.onBackPressed()
        idle()

        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        assertEquals(View.VISIBLE, toolbar.visibility)
        assertEquals(title, toolbar.title)
        // No navigation icon means the dashboard is shown as the root screen again.
        assertNull(toolbar.navigationIcon)
        val items = (0 until toolbar.menu.size()).map { toolbar.menu.getItem(it) }
        assertEquals(activity.getString(R.string.dashboard_edit), items.last().title)
        toolbar.menu.performIdentifierAction(items.first { it.title == "Hledat" }.itemId, 0)
        idle()
        assertTrue(activity.currentScreen is SearchFragment)
    }
}
