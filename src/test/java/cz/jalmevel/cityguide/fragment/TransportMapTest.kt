/*
 * Opens two section maps through their dashboard tiles and compares the feature GUIDs on each
 * symbol layer with what the local server serves. guidsOn reads the GeoJSON source behind a layer
 * and collects every feature's PROPERTY_GUID, so it yields an empty set while the style or source
 * has not loaded yet, which lets idleUntil poll it. The transport test also waits on the view
 * model's filtered parking items before it reads their free-spot attributes.
 */
package cz.jalmevel.cityguide.fragment

import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import cz.jalmevel.cityguide.StartedApp
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.idleUntil
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.viewModel.ITEMS_PARKING
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The section maps whose links name the local server's layers: Doprava (9000: the buses, the car
 * parks' free spots, the closures) and Trhy (9002: the editor's custom layer).
 */
@RunWith(RobolectricTestRunner::class)
class TransportMapTest {
    @get:Rule
    val app = StartedApp()

    /**
     * Returns an empty set when the style, the source or its features are missing, but a feature
     * without PROPERTY_GUID would throw at toLong.
     */
    private fun SectionMapFragment.guidsOn(layer: String) =
            (mapBoxMap?.style?.getSource(getSourceIdForLayer(layer)) as? GeoJsonSource)
                    ?.querySourceFeatures(null).orEmpty().map { it.getNumberProperty("PROPERTY_GUID").toLong() }.toSet()

    @Test
    fun theTransportMapShowsTheBusesTheCarParksWithTheirFreeSpotsAndAClosure() {
        val map = app.start().openTile(9000L) as SectionMapFragment
        // The layers fill independently, so both are awaited together; asserting right after the
        // bus layer fills could catch the basic layer still empty.
        idleUntil { map.guidsOn(map.SYMBOL_MHD_LAYER).size == 2 && map.guidsOn(map.SYMBOL_BASIC_LAYER).isNotEmpty() }
        idleUntil {
            map.mapViewModelNew.filtredItems.value?.get(ITEMS_PARKING).orEmpty()
                    .all { (it as ItemFull).attributes.any { a -> a.type == AttributeType.PARKING_FREE_SPOTS.value } }
        }

        assertEquals(setOf(9400L, 9410L), map.guidsOn(map.SYMBOL_MHD_LAYER))
        assertEquals(setOf(9100L, 9101L), map.guidsOn(map.SYMBOL_PARKING_LAYER))
        assertEquals(setOf(9500L), map.guidsOn(map.SYMBOL_BASIC_LAYER))
        // single throws unless each parking item has exactly one free-spots attribute; the value
        // stays the server's text, e.g. "12/40" for 9100.
        val spots = map.mapViewModelNew.filtredItems.value!![ITEMS_PARKING]!!.associate {
            it.guid to (it as ItemFull).attributes.single { a -> a.type == AttributeType.PARKING_FREE_SPOTS.value }.value
        }
        assertEquals(mapOf(9100L to "12/40", 9101L to "0/25"), spots)
    }

    @Test
    fun theMarketsMapShowsTheCustomLayer() {
        val map = app.start().openTile(9002L) as SectionMapFragment
        idleUntil { map.guidsOn(map.SYMBOL_BASIC_LAYER).isNotEmpty() }
        assertEquals(setOf(9510L, 9511L), map.guidsOn(map.SYMBOL_BASIC_LAYER))
    }
}
