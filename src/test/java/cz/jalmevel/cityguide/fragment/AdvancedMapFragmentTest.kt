/*
 * Starts the app, opens the advanced map tile 9001 and drives it the way a user would. openMap
 * waits until the map has fully loaded the present-day style. openMenu triggers a toolbar entry
 * and returns the rows of the filter dialog it opens. The period test calls a radio row's listener
 * and waits for the style URI to change. The layer test calls a switch row's listener and waits
 * for a layer's visibility to change. The tap test checks that one place opens its detail in the
 * info window, and that two places at one point open a list whose row opens the detail screen.
 */
package cz.jalmevel.cityguide.fragment

import android.widget.RadioButton
import android.widget.Switch
import androidx.appcompat.widget.Toolbar
import com.mapbox.mapboxsdk.geometry.LatLng
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.StartedApp
import cz.jalmevel.cityguide.currentScreen
import cz.jalmevel.cityguide.idle
import cz.jalmevel.cityguide.idleUntil
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.widget.FilterRadioButtonWidget
import cz.jalmevel.cityguide.widget.FilterRowWidget
import cz.jalmevel.cityguide.widget.MapInfoWidget
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The advanced map Mapa města (9001): its link gives the local server's style and places; its
 * periods (styles) and layers come from its section's controls.
 */
@RunWith(RobolectricTestRunner::class)
class AdvancedMapFragmentTest {
    /**
     * Starts the local server before each test and stops it afterwards.
     */
    @get:Rule
    val app = StartedApp()

    private fun openMap(activity: MainActivity): AdvancedMapFragment {
        val map = activity.openTile(9001L) as AdvancedMapFragment
        // The map counts as ready only once the style is fully loaded and its URI ends in
        // style-now.json, the default period. An earlier style or a half-loaded one does not
        // count.
        idleUntil { map.mapBoxMap?.style?.let { it.isFullyLoaded && it.uri.endsWith("style-now.json") } == true }
        idle()
        return map
    }

    /** Opens the map toolbar's menu entry [title]; returns the filter dialog's rows. */
    private fun AdvancedMapFragment.openMenu(title: String): List<Any> {
        val menu = requireView().findViewById<Toolbar>(R.id.fragmentToolbar).menu
        // Finds the entry by its visible title. first throws if no entry has that title.
        val item = (0 until menu.size()).map { menu.getItem(it) }.first { it.title == title }
        menu.performIdentifierAction(item.itemId, 0)
        idle()
        // The dialog is looked up by its tag in the map's child fragment manager, so it must
        // already be attached after the idle.
        val dialog = childFragmentManager.findFragmentByTag("FilterDialogFragmentFinal") as FilterDialogFragmentFinal
        // Returns the rows as the dialog's adapter model holds them, so callers pick widgets by
        // type and text rather than by views.
        return dialog.adapter!!.model.getItems()
    }

    private fun AdvancedMapFragment.detail() =
            (childFragmentManager.findFragmentById(R.id.infoWindowFrameLayout) as DetailFragment).requireArguments().getSerializable(DetailFragment.BUNDLE_ITEM) as ItemFull

    // The choices are kept (the filter settings of the section), so each test ends with the map as it found it.

    @Test
    fun thePeriodMenuSwitchesTheStyle() {
        val activity = app.start()
        val map = openMap(activity)
        fun choose(period: String, style: String) {
            val row = map.openMenu(activity.getString(R.string.date_filter)).filterIsInstance<FilterRadioButtonWidget>().first { it.rowText == period }
            // The listener is called directly with a new RadioButton and true, as a user's check
            // would call it. Only the checked flag tells it what happened.
            row.onCheckedChanges!!.onCheckedChanged(RadioButton(activity), true)
            idleUntil { map.mapBoxMap?.style?.let { it.isFullyLoaded && it.uri.endsWith(style) } == true }
        }
        choose("Rok 1950", "style-1950.json")
        // Switching back to the present leaves the stored period as the other tests expect it.
        choose("Současnost", "style-now.json")
    }

    @Test
    fun theLayerMenuHidesAndShowsALayer() {
        val activity = app.start()
        val map = openMap(activity)
        fun show(visible: Boolean) {
            val row = map.openMenu(activity.getString(R.string.filter)).filterIsInstance<FilterRowWidget>().first { it.rowText == "Cyklostezka" }
            row.onCheckedChanges!!.onCheckedChanged(Switch(activity), visible)
            // Mapbox reports layer visibility as "visible" or "none"; the wait ends when the
            // trails layer reaches the requested value.
            idleUntil { map.mapBoxMap?.style?.getLayer("trails")?.visibility?.value == if (visible) "visible" else "none" }
        }
        show(false)
        // Hiding trails must leave the places layer visible.
        assertEquals("visible", map.mapBoxMap!!.style!!.getLayer("places")!!.visibility.value)
        // Showing the layer again restores the stored layer setting for the other tests.
        show(true)
    }

    @Test
    fun aTappedPlaceOpensItsDetailAndTwoPlacesTheirList() {
        val activity = app.start()
        val map = openMap(activity)
        // A point with a single place opens that place's DetailFragment inside the info window.
        map.tapAt(LatLng(49.6160, 15.3700))
        assertEquals("Vyhlídka Na Skalce", map.detail().title)

        // The information centre and the museum share a building.
        map.tapAt(LatLng(49.6146, 15.3663))
        // With two places under the tap, the info window holds a MapBoxMapInfoFragment list
        // instead of a detail.
        val list = map.childFragmentManager.findFragmentById(R.id.infoWindowFrameLayout) as MapBoxMapInfoFragment
        val rows = list.w.adapter!!.model.getItems().filterIsInstance<MapInfoWidget>()
        assertEquals(listOf("Informační centrum", "Městské muzeum"), rows.map { it.title })
        // A tap on the second row (the museum) opens its detail as the activity's main screen, not
        // inside the info window.
        rows[1].onClickListener!!.onClick(list.requireView())
        idle()
        assertEquals("Městské muzeum", ((activity.currentScreen as DetailFragment).requireArguments().getSerializable(DetailFragment.BUNDLE_ITEM) as ItemFull).title)
    }
}
