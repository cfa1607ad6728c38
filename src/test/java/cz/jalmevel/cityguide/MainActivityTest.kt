package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.fragment.DashboardFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun unreachableServerIsReportedAndTheAppGoesOn() {
        // Nothing listens on server_base_url in this test: the start-up import fails.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { activity.navigator.isDashboardAdded() }
        idle()
        assertEquals(activity.getString(R.string.import_failed), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.currentScreen is DashboardFragment)
    }
}
