package cz.jalmevel.localserver

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.sun.net.httpserver.HttpExchange
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.net.URI
import java.util.Locale
import javax.imageio.ImageIO

/**
 * The backends of the settings, detail and video screens (the app's server stands in for outside
 * services here, reached through the app's server setting):
 * - POST link keeps the long dynamic link sent (it must carry the deep link in "link") and answers
 *   its short link, base/link/<code>; GET link/<code> redirects to the long link (Dynamic Links).
 * - GET paylibo/generator/czech/image?accountNumber=&bankCode=&amount=&vs=&message=&currency=&size=
 *   draws the QR code of the Czech payment (its Short Payment Descriptor) as a PNG (QrCodeFragment).
 * - GET editor/public/get_xml: the editor's XML feed (DebugHtmlFragment), settings/editor.xml.
 * - GET test/certificate answers OK (the developers' certificate test, c.testCertificateUrl).
 * - GET adaptive/bipbop/bipbop.m3u8: a short HLS stream of [SEGMENTS] silent MP3 segments (VideoFragment).
 */
internal object SettingsBackend : Backend {

    private val links = mutableMapOf<String, String>()

    override fun serve(exchange: HttpExchange, path: String, baseUrl: String): Boolean {
        val get = exchange.requestMethod == "GET"
        when {
            path == "link" && exchange.requestMethod == "POST" -> shorten(exchange, baseUrl)
            path.startsWith("link/") && get -> {
                val long = synchronized(links) { links[path.removePrefix("link/")] } ?: return notFound(exchange)
                exchange.responseHeaders.set("Location", long)
                exchange.sendResponseHeaders(302, -1)
            }
            path == "paylibo/generator/czech/image" && get -> qrCode(exchange)
            path == "editor/public/get_xml" && get -> {
                val xml = LocalServer::class.java.getResource("/localserver/settings/editor.xml")!!.readText()
                respond(exchange, "application/xml; charset=utf-8", xml.replace("{{base}}", baseUrl).toByteArray())
            }
            path == "test/certificate" && get -> respond(exchange, "text/plain", "OK".toByteArray())
            path == "adaptive/bipbop/bipbop.m3u8" && get -> respond(exchange, "application/vnd.apple.mpegurl", playlist().toByteArray())
            path.matches(Regex("adaptive/bipbop/segment[0-9]+\\.mp3")) && get -> {
                val n = path.removePrefix("adaptive/bipbop/segment").removeSuffix(".mp3").toInt()
                if (n >= SEGMENTS) return notFound(exchange)
                respond(exchange, "audio/mpeg", silentSegment())
            }
            else -> return false
        }
        return true
    }

    private fun notFound(exchange: HttpExchange): Boolean {
        exchange.sendResponseHeaders(404, -1)
        return true
    }

    private fun shorten(exchange: HttpExchange, baseUrl: String) {
        val long = exchange.requestBody.reader().readText().trim()
        val deepLink = runCatching { URI(long).rawQuery.orEmpty().split('&').firstOrNull { it.startsWith("link=") } }.getOrNull()
        if (deepLink == null || !long.startsWith(baseUrl + "link?")) {
            respond(exchange, "text/plain", "A long link of ${baseUrl}link with its deep link in \"link\"".toByteArray(), 400)
            return
        }
        val code = synchronized(links) {
            links.entries.firstOrNull { it.value == long }?.key
                ?: generateSequence { (1..6).map { ALPHABET.random() }.joinToString("") }.first { it !in links }.also { links[it] = long }
        }
        respond(exchange, "text/plain", "${baseUrl}link/$code".toByteArray())
    }

    /** The payment as a QR code of its Short Payment Descriptor (account as IBAN, amount, currency, VS, message). */
    private fun qrCode(exchange: HttpExchange) {
        val q = exchange.query()
        val number = q["accountNumber"]?.split('-')
        val bank = q["bankCode"]
        val amount = q["amount"]?.toBigDecimalOrNull()
        if (number == null || number.size > 2 || number.any { it.isEmpty() || !it.all(Char::isDigit) } || bank == null ||
                bank.length != 4 || !bank.all(Char::isDigit) || amount == null || amount.signum() <= 0) {
            respond(exchange, "text/plain", "accountNumber ([prefix-]number), bankCode and amount are required".toByteArray(), 400)
            return
        }
        val bban = bank + (if (number.size == 2) number[0] else "").padStart(6, '0') + number.last().padStart(10, '0')
        // ISO 13616: the check digits make the number of BBAN + "CZ00" (C = 12, Z = 35) give 1 mod 97
        val check = 98 - BigInteger(bban + "123500").mod(BigInteger.valueOf(97)).toInt()
        val spd = buildString {
            append("SPD*1.0*ACC:CZ%02d%s*AM:%s*CC:%s".format(check, bban, amount.setScale(2).toPlainString(), q["currency"] ?: "CZK"))
            q["vs"]?.takeIf { it.isNotBlank() }?.let { append("*X-VS:$it") }
            q["message"]?.takeIf { it.isNotBlank() }?.let { append("*MSG:${it.uppercase(Locale.ROOT).replace("*", "")}") }
        }
        val size = q["size"]?.toIntOrNull()?.coerceIn(50, 1000) ?: 200
        val matrix = QRCodeWriter().encode(spd, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8"))
        val image = BufferedImage(size, size, BufferedImage.TYPE_BYTE_BINARY)
        for (x in 0 until size) for (y in 0 until size) image.setRGB(x, y, if (matrix[x, y]) 0x000000 else 0xFFFFFF)
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        respond(exchange, "image/png", png)
    }

    private fun playlist() = buildString {
        append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:3\n#EXT-X-MEDIA-SEQUENCE:0\n")
        repeat(SEGMENTS) { append("#EXTINF:%.3f,\nsegment$it.mp3\n".format(Locale.ROOT, FRAMES * 1152 / 44100.0)) }
        append("#EXT-X-ENDLIST\n")
    }

    /** MPEG-1 Layer III frames, 128 kbit/s, 44.1 kHz, mono, whose zero side information decodes to silence. */
    private fun silentSegment(): ByteArray {
        val frame = ByteArray(417).also {
            it[0] = 0xFF.toByte(); it[1] = 0xFB.toByte(); it[2] = 0x90.toByte(); it[3] = 0xC0.toByte()
        }
        return ByteArray(frame.size * FRAMES).also { for (i in 0 until FRAMES) frame.copyInto(it, i * frame.size) }
    }

    const val SEGMENTS = 3
    /** About two seconds a segment. */
    private const val FRAMES = 77
    private const val ALPHABET = "abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ"
}
