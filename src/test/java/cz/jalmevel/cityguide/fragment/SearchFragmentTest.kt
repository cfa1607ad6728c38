/*
 * Opens the search from the dashboard toolbar's Hledat item and checks that typing lom viruv, in
 * lower case and without accents, lists exactly one result, Lom Vírův, among the results' list
 * widgets.
 */
package cz.jalmevel.cityguide.fragment

import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.StartedApp
import cz.jalmevel.cityguide.currentScreen
import cz.jalmevel.cityguide.idle
import cz.jalmevel.cityguide.widget.ListItemWidgetV2
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchFragmentTest {
    @get:Rule
    val app = StartedApp()

    @Test
    fun theDashboardsSearchFindsAnItemByItsTitle() {
        val activity = app.start()
        // The feed's root toolbar control (cityguide://search) on the dashboard
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        val item = (0 until menu.size()).map { menu.getItem(it) }.first { it.title == "Hledat" }
        // performIdentifierAction runs the item's action as a tap would; first throws if no item
        // has that title.
        menu.performIdentifierAction(item.itemId, 0)
        idle()
        val search = activity.currentScreen as SearchFragment

        search.requireView().findViewById<EditText>(R.id.editSearch).setText("lom viruv")
        idle()

        // Only ListItemWidgetV2 entries count as results; other widgets in the model are left out.
        val found = search.w.adapter!!.model.getItems().filterIsInstance<ListItemWidgetV2>().map { it.titleText }
        assertEquals(listOf("Lom Vírův"), found)
    }
}
