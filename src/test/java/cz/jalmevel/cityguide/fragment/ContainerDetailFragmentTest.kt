/*
 * Walks from the city guide tile through Kontejnery to one container and checks its detail. The
 * model's ContainnerWidget must list plast, papír and sklo in that order. Its view, once scrolled
 * into place, must show one tab for each kind.
 */
package cz.jalmevel.cityguide.fragment

import com.google.android.material.tabs.TabLayout
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.StartedApp
import cz.jalmevel.cityguide.currentScreen
import cz.jalmevel.cityguide.idle
import cz.jalmevel.cityguide.utils.ContainerType
import cz.jalmevel.cityguide.widget.ContainnerWidget
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Průvodce městem → Kontejnery → a container (its MAP_CONTAINER attribute names the kinds of waste). */
@RunWith(RobolectricTestRunner::class)
class ContainerDetailFragmentTest {
    @get:Rule
    val app = StartedApp()

    @Test
    fun aContainerShowsWhatBelongsInIt() {
        val activity = app.start()
        (activity.openTile(1L) as ListFragmentSimple).tapRow("Kontejnery")
        (activity.currentScreen as ListFragmentSimple).tapRow("Kontejnery na náměstí")

        val detail = activity.currentScreen as ContainerDetailFragment
        idle()
        // The widget's position in the model is also its adapter position, which the view holder
        // lookup below relies on.
        val position = detail.w.adapter!!.model.getItems().indexOfFirst { it is ContainnerWidget }
        val widget = detail.w.adapter!!.model.getItems()[position] as ContainnerWidget
        assertEquals(listOf(ContainerType.PLAST, ContainerType.PAPÍR, ContainerType.SKLO), widget.containerTypes)
        // Scrolling first makes sure a view holder exists for the position; otherwise
        // findViewHolderForAdapterPosition returns null.
        detail.w.recyclerView!!.scrollToPosition(position)
        idle()
        val tabs = detail.w.recyclerView!!.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(3, tabs.tabCount)
    }
}
