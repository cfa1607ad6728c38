/*
 * Each test starts the app with deep-link extras and checks which screen comes up. Together they
 * fix the order of precedence: a section guid beats a ticket id, and a ticket id beats an item
 * URL.
 */
package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.fragment.DetailFragment
import cz.jalmevel.cityguide.fragment.ListFragmentSimple
import cz.jalmevel.cityguide.fragment.TicketDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** After the start-up import the app opens what it was started for (push, geofence or link extras). */
@RunWith(RobolectricTestRunner::class)
class InitAfterImportTest {
    @get:Rule
    val app = StartedApp()

    @Test
    fun aSectionGuidOpensItsListBeforeATicket() {
        // Guid 2 is a section in the test data, so its list opens even though a ticket id is also
        // given.
        val activity = app.start {
            putExtra(DEEPLINK_ITEM_GUID, 2L)
            putExtra(DEEPLINK_TICKET_ID, "T-1")
        }
        val screen = activity.currentScreen as ListFragmentSimple
        assertEquals(2L, screen.section.guid)
    }

    @Test
    fun aGuidWithoutASectionOpensTheItemDetail() {
        // Guid 100 belongs to an item with no section, so its detail opens.
        val activity = app.start { putExtra(DEEPLINK_ITEM_GUID, 100L) }
        assertEquals("Hrad Lipnice", (activity.currentScreen as DetailFragment).sectionTitle)
    }

    @Test
    fun aTicketComesBeforeAUrl() {
        val activity = app.start {
            putExtra(DEEPLINK_TICKET_ID, "T-1")
            putExtra(DEEPLINK_ITEM_URL, "https://lipnice.example/hrad")
        }
        assertTrue(activity.currentScreen is TicketDetailFragment)
    }

    @Test
    fun aUrlAloneOpensTheItemWithThatUrl() {
        // This is the same item as guid 100, found this time by its URL.
        val activity = app.start { putExtra(DEEPLINK_ITEM_URL, "https://lipnice.example/hrad") }
        assertEquals("Hrad Lipnice", (activity.currentScreen as DetailFragment).sectionTitle)
    }
}
