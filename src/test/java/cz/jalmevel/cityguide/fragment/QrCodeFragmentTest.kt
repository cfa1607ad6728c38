/*
 * Goes from an item's detail to its QR payment screen and checks both the payment details shown
 * and the code image itself. The test opens detail 14100 through the navigator and follows its QR
 * payment link. It then reads the image widget's URL from the screen's widget model, downloads the
 * PNG from the local server and decodes it with ZXing. The decoded text has to carry the same
 * account, symbol, amount and message as the lines shown on screen.
 */
package cz.jalmevel.cityguide.fragment

import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.StartedApp
import cz.jalmevel.cityguide.currentScreen
import cz.jalmevel.cityguide.idle
import cz.jalmevel.cityguide.idleUntil
import cz.jalmevel.cityguide.shownTexts
import cz.jalmevel.cityguide.tapLink
import cz.jalmevel.et_kutils.widgetBase.widgets.ImageWidgetWithButton
import cz.jalmevel.localserver.LocalServer
import java.net.HttpURLConnection
import java.net.URL
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A payment attribute, reached through its item's link, as a QR code with its details. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class QrCodeFragmentTest {

    @get:Rule
    val app = StartedApp()

    @Test
    fun aPaymentShowsItsDetailsAndTheServersQrCode() {
        val activity = app.start()
        activity.navigator.navigateToDetail(guid = 14100L)
        // Each idleUntil waits for the screen change, and the idle after it settles the new
        // screen's pending work before its views are searched.
        idleUntil { activity.currentScreen is DetailFragment }
        idle()
        activity.findViewById<android.view.View>(R.id.container).tapLink("Zaplatit QR kódem")
        idleUntil { activity.currentScreen is QrCodeFragment }
        idle()

        val screen = activity.currentScreen as QrCodeFragment
        val texts = activity.findViewById<android.view.View>(R.id.container).shownTexts()
        assertTrue(texts.toString(), texts.containsAll(listOf("Číslo účtu: 19-123457/0800", "Variabilní symbol: 2027001",
                "Částka: 500.0 Kč", "Zpráva: Poplatek za psa")))

        // the guid path: the image's URL is built from the payment loaded from the attribute
        val url = screen.w.adapter!!.model.filterIsInstance<ImageWidgetWithButton>().single().url!!
        assertTrue(url, url.startsWith(LocalServer.start().baseUrl))
        // Spaces in the URL are encoded by hand, since java.net.URL leaves them as they are.
        val connection = URL(url.replace(" ", "%20")).openConnection() as HttpURLConnection
        assertEquals("image/png", connection.contentType)
        val image = ImageIO.read(connection.inputStream)
        // getRGB fills one ARGB int per pixel, row by row with a stride of the image width, which
        // is the layout RGBLuminanceSource reads.
        val pixels = IntArray(image.width * image.height).also { image.getRGB(0, 0, image.width, image.height, it, 0, image.width) }
        // HybridBinarizer turns the luminance into black and white modules for the QR reader.
        val code = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(image.width, image.height, pixels))))
        // The amount shown as 500.0 is encoded with two decimals as 500.00, and the message is
        // upper-cased.
        assertEquals("SPD*1.0*ACC:CZ1608000000190000123457*AM:500.00*CC:CZK*X-VS:2027001*MSG:POPLATEK ZA PSA", code.text)
    }
}
