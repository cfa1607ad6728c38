package cz.jalmevel.cityguide

import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsWithToolbarAndContainer() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNotNull(activity.supportActionBar)
        assertNotNull(activity.findViewById<View>(R.id.container))
        activity.handleBottomNavigation(false)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bottomNavigation).visibility)
    }

    @Test
    fun unreachableServerIsReportedAndTheAppGoesOn() {
        // Nothing listens on server_base_url in this test: the start-up import fails.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val bottomNavigation = activity.findViewById<View>(R.id.bottomNavigation)
        val end = System.currentTimeMillis() + 20_000
        while (bottomNavigation.visibility != View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(activity.getString(R.string.import_failed), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, bottomNavigation.visibility)
    }
}
