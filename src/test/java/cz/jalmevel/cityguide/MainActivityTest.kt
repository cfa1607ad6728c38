/*
 * Covers a failed start-up import and an empty one; in both cases the app must still reach the
 * dashboard.
 */
package cz.jalmevel.cityguide

import com.sun.net.httpserver.HttpServer
import cz.jalmevel.cityguide.fragment.DashboardFragment
import java.net.InetSocketAddress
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
        // The failure appears as the import_failed string in the latest toast.
        assertEquals(activity.getString(R.string.import_failed), ShadowToast.getTextOfLatestToast())
        // Even after the failure, the dashboard stays the current screen.
        assertTrue(activity.currentScreen is DashboardFragment)
    }

    @Test
    fun anEmptyAnswerToTheImportStillOpensTheDashboard() {
        // Listens on port 8377, where the import looks for its server, and answers every request
        // with 204; a length of -1 means no body.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 8377), 0).apply {
            createContext("/") { it.sendResponseHeaders(204, -1); it.close() }
            start()
        }
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            idleUntil { activity.navigator.isDashboardAdded() }
        } finally {
            // Stopped in finally, so the port is free for later tests even when the wait fails.
            server.stop(0)
        }
    }
}
