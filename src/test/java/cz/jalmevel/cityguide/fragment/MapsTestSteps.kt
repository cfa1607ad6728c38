package cz.jalmevel.cityguide.fragment

import android.os.SystemClock
import android.view.MotionEvent
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.currentScreen
import cz.jalmevel.cityguide.idle
import cz.jalmevel.cityguide.widget.BasicDashboardWidget
import cz.jalmevel.cityguide.widget.ListItemWidgetV2

/** A user's steps on the maps and transport screens. */

/** Taps the dashboard tile of the section [guid] and returns the screen it opens. */
fun MainActivity.openTile(guid: Long): BaseFragment? {
    val dashboard = currentScreen as DashboardFragment
    val position = dashboard.w.adapter!!.model.getItems().indexOfFirst { (it as BasicDashboardWidget).section.guid == guid }
    dashboard.w.recyclerView!!.scrollToPosition(position)
    idle()
    dashboard.w.recyclerView!!.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    idle()
    return currentScreen as? BaseFragment
}

/** Taps the list row titled [title] of the screen. */
fun BaseDynamicWidgetFragmentV2.tapRow(title: String) {
    val position = w.adapter!!.model.getItems().indexOfFirst { (it as? ListItemWidgetV2)?.titleText == title }
    w.recyclerView!!.scrollToPosition(position)
    idle()
    w.recyclerView!!.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    idle()
}

/** Taps the map where [latLng] is shown. */
fun MapBoxMapFragment.tapAt(latLng: LatLng) {
    val point = mapBoxMap!!.projection.toScreenLocation(latLng)
    val map = requireView().findViewById<MapView>(R.id.mapBoxMapView)
    val time = SystemClock.uptimeMillis()
    map.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, point.x, point.y, 0))
    map.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, point.x, point.y, 0))
    idle()
}
