/*
 * Parses the bundled raw configs without any fetch and checks three values the app reads from RC
 * and RC_UI: the default latitude, the old ticketing list URL on the local server's port 8377 and
 * the map pin inset's bottom.
 */
package cz.jalmevel.cityguide.config

import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.RC_UI
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    @Test
    fun bundledDefaultsGiveTheConfigTheAppReads() {
        // Nothing is fetched here (c.useOnlyLocalRC): the bundled raw configs are parsed.
        RemoteConfig.parseConfig()
        assertEquals(49.6146, RC.general.defaultLocation.lat, 0.0)
        assertEquals("http://127.0.0.1:8377/defects/list", RC.oldTicketing.listUrl())
        assertEquals(10, RC_UI.iconMapPinInset.bottom)
    }
}
