package cz.jalmevel.localserver

import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.preparator.CityguidePreparatorResponse
import cz.jalmevel.et_importer.data.DefaultClientConfig
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test

class LocalServerFeedTest {
    private val base = LocalServer.start().baseUrl
    private val http = OkHttpClient()

    // Other tests need port 8377 free (an unreachable server)
    @After
    fun stopServer() = LocalServer.start().stop()

    // The importer's own TikXml, with all its converters
    private val tikXml = DefaultClientConfig().tikXml

    private fun fetch(url: String) = http.newCall(Request.Builder().url(url).build()).execute().use { response ->
        assertEquals(url, 200, response.code)
        assertTrue(response.header("Content-Type")!!.startsWith("application/xml"))
        tikXml.read(response.body!!.source(), CityguidePreparatorResponse::class.java).entities!!
    }

    @Test
    fun mainFeedParsesAndItsStackControlFetchesTheFollowUpFeed() {
        val feed = fetch(base + "output/cityguide.xml")
        assertEquals(listOf("Průvodce městem", "Památky", "Úřady", "Mapa", "Kultura", "Aktuality", "Závady", "Moje hlášení", "Ankety", "Parkování"),
                feed.section!!.map { it.title }.take(10))
        val castle = feed.extractItemsFull()!!.first { it.guid == 100L }
        assertEquals("Hrad Lipnice", castle.title)
        assertEquals(49.6152f, castle.latitude)
        assertEquals("<h2>Hrad Lipnice</h2><p>", castle.text!!.take(24))
        assertEquals(listOf(AttributeType.TAG.value to "památka"), castle.attributes.map { it.type to it.value })
        assertEquals(listOf("+420 569 486 135", "https://hrad-lipnice.example/"), castle.contacts.map { it.value })

        val stack = feed.control!!.single { it.type == ControlType.STACK.value && it.controlSection == 5L }
        val more = fetch(stack.url!!)
        assertEquals(listOf("Novoroční koncert"), more.item!!.map { it.title })
        assertEquals(stack.controlSection, more.item!!.single().itemSection)

        val unknown = http.newCall(Request.Builder().url(base + "output/nic.xml").build()).execute()
        assertEquals(404, unknown.code)
    }
}
