/*
 * Checks, against the local server, that ImportAllResponses follows a URL kept in an already saved
 * feed and stores the item that URL returns.
 */
package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository
import cz.jalmevel.localserver.LocalServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImportAllResponsesTest {
    /**
     * A new server is started for each test instance, and the After method stops it again.
     */
    private val server = LocalServer.start()

    // Other tests need port 8377 free (an unreachable server)
    @After
    fun stopServer() = server.stop()

    @Test
    fun theStackUrlOfTheSavedFeedIsFollowedAndItsItemSaved() = runBlocking {
        CityguidePreparatorRepository().saveResponseToDB(CityguideClient.instance.importSync(c.preparatorUrl))
        // Item 106 is absent after the first feed is saved, so its presence later can only come
        // from ImportAllResponses.
        assertEquals(listOf<Long>(), DB.itemDao().getList(listOf(106L)).map { it.guid })

        ImportAllResponses().run()

        assertEquals(listOf("Novoroční koncert"), DB.itemDao().getListFull(listOf(106L)).map { it.title })
    }
}
