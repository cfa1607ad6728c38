package cz.jalmevel.cityguide

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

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
}
