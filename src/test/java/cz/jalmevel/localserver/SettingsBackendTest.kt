package cz.jalmevel.localserver

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

/** What the local server refuses of the QR code and short-link requests. */
class SettingsBackendTest {
    private val base = LocalServer.start().baseUrl
    private val http = OkHttpClient.Builder().followRedirects(false).build()

    // Other tests need port 8377 free (an unreachable server)
    @After
    fun stopServer() = LocalServer.start().stop()

    private fun code(request: Request.Builder) = http.newCall(request.build()).execute().use { it.code }

    @Test
    fun aPaymentWithoutAmountOrBankAndAnUnknownOrMalformedLinkAreRefused() {
        val qr = "${base}paylibo/generator/czech/image?accountNumber=123457"
        assertEquals(400, code(Request.Builder().url("$qr&amount=500")))
        assertEquals(400, code(Request.Builder().url("$qr&bankCode=0800")))
        assertEquals(200, code(Request.Builder().url("$qr&bankCode=0800&amount=500")))

        assertEquals(404, code(Request.Builder().url("${base}link/nothing")))
        val text = "text/plain".toMediaType()
        assertEquals(400, code(Request.Builder().url("${base}link").post("${base}link?st=Hrad".toRequestBody(text))))
        assertEquals(400, code(Request.Builder().url("${base}link").post("https://other.example/link?link=x".toRequestBody(text))))
    }
}
