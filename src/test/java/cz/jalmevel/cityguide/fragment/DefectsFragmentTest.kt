/*
 * Covers the old-style defect reports from three sides. The first test fills in the new defect
 * form (category, name, description, photo, place, address), sends it and confirms the place. It
 * then finds the defect under Moje hlášení and opens it as a read-only detail. The second test
 * checks that without a stored push token the list shows a single NoDefectsWidget. The third test
 * sends a defect straight to the local server, reads its guid from the reply and starts the app
 * with a deep link of item type 7 to that guid. The push token is stored in CityguidePrefs before
 * the app starts, and its instanceId ties the sent defects to this installation.
 */
package cz.jalmevel.cityguide.fragment

import android.content.DialogInterface
import android.view.View
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import cz.jalmevel.cityguide.DEEPLINK_ITEM_GUID
import cz.jalmevel.cityguide.DEEPLINK_ITEM_TYPE
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.StartedApp
import cz.jalmevel.cityguide.currentScreen
import cz.jalmevel.cityguide.idle
import cz.jalmevel.cityguide.idleUntil
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.et_kutils.defects.DefectWidget
import cz.jalmevel.et_kutils.defects.NoDefectsWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.ImagePickWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextPickerWidget
import cz.jalmevel.localserver.LocalServer
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The old-style defect reports: "Moje hlášení" (cityguide://defects) and a defect item's link (type 7). */
@RunWith(RobolectricTestRunner::class)
class DefectsFragmentTest {
    /**
     * Starts the local server before each test and stops it afterwards.
     */
    @get:Rule
    val app = StartedApp()

    /** This installation's push token, as the push messaging service keeps it; its id names the user's defects. */
    private val instanceId = "installation${System.nanoTime()}"

    /**
     * Finds the form row that is an EditTextWidget with the hint's string; the other row types
     * never match.
     */
    private fun DefectsFragment.field(hint: Int) = w.row { (it as? EditTextWidget)?.hint == getString(hint) }

    @Test
    fun aDefectIsSentAndListedUnderMyDefects() {
        // Set before start so that sending and the list of my defects use this instanceId.
        CityguidePrefs.setInstanceIdToken("$instanceId:key")
        val activity = app.start()
        activity.openTile(8001L)
        activity.openMenuItem(activity.getString(R.string.nova))
        val form = activity.currentScreen as DefectsFragment
        // Picks the category spinner's second entry; the subtitle checked below shows the category
        // with the defect's state in parentheses.
        form.w.row { it is TextPickerWidget<*, *> }.findViewById<Spinner>(R.id.nameSpinner).setSelection(1)
        form.field(R.string.defect_name_kutils).type("Ulomená dopravní značka")
        form.field(R.string.defect_desc_kutils).type("Značka u mostu leží na zemi.")
        // The photo button only opens the picker; pickPhoto then supplies the picture.
        form.w.row { it is ImagePickWidget }.findViewById<View>(R.id.btn).performClick()
        idle()
        activity.pickPhoto()
        // The place button opens the place picker; pickPlace chooses the point, and lookUpAddress
        // fills the address field from it.
        form.field(R.string.where_kutils).findViewById<View>(R.id.button).performClick()
        idle()
        pickPlace(form)
        lookUpAddress()

        form.w.row { it is RoundedButtonWidget }.findViewById<AppCompatButton>(R.id.button).performClick()
        idle()
        // "Is this the place?" (askPickedLocation)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Accepting the place sends the defect; the screen changes to the list only after the
        // server has answered.
        idleUntil { activity.currentScreen is DefectsListFragment }

        val list = activity.currentScreen as DefectsListFragment
        fun listed() = list.w.adapter!!.model.getItems().filterIsInstance<DefectWidget>()
        // The list loads from the server, so the new defect may appear only after some further
        // idling.
        idleUntil { listed().any { it.titleText == "Ulomená dopravní značka" } }
        assertEquals("Veřejné osvětlení (otevřený)", listed().first { it.titleText == "Ulomená dopravní značka" }.subtitleText)

        list.w.row { (it as? DefectWidget)?.titleText == "Ulomená dopravní značka" }.performClick()
        idle()
        val detail = activity.currentScreen as DefectsFragment
        assertEquals("Ulomená dopravní značka", detail.defectViewModel.defect.title)
        // A defect opened from my list is shown but cannot be edited.
        assertFalse(detail.defectViewModel.defect.editable)
    }

    @Test
    fun withoutAPushTokenMyDefectsSaysThereAreNone() {
        val activity = app.start()
        activity.openTile(8001L)
        idle()
        val list = activity.currentScreen as DefectsListFragment
        // Without a push token there is no list to ask for, so the single row is the empty notice.
        assertTrue(list.w.adapter!!.model.getItems().single() is NoDefectsWidget)
    }

    @Test
    fun aDefectItemLinkOpensTheDefect() {
        CityguidePrefs.setInstanceIdToken("$instanceId:key")
        // Sends the defect as a multipart form, with a 4-byte attachment and the same instanceId
        // the token carries. The server's reply body is read as text.
        val sent = OkHttpClient().newCall(Request.Builder().url(LocalServer.start().baseUrl + "defects/send").post(MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("attachments[1]", "photo.jpg", ByteArray(4).toRequestBody())
            .apply {
                mapOf("clientId" to "cityguide", "title" to "Rozbitý hydrant", "text" to "Teče z něj voda.", "lat" to "49.61",
                    "lng" to "15.36", "address" to "Náměstí", "time" to "04.01.2026 10:00:00", "category" to "Jiné", "instanceId" to instanceId)
                    .forEach { (name, value) -> addFormDataPart(name, value) }
            }.build()).build()).execute().body!!.string()
        // The guid is the first item element's guid attribute in the reply. The !! fails the test
        // if the reply holds no item.
        val guid = Regex("<item guid=\"(\\d+)\"").find(sent)!!.groupValues[1].toLong()

        // The extras go into the start intent, so MainActivity routes to the defect once it has
        // imported the feed.
        val activity = app.start {
            putExtra(DEEPLINK_ITEM_GUID, guid)
            putExtra(DEEPLINK_ITEM_TYPE, 7)
        }
        // Routing continues after start returns, so the test waits for the defect screen.
        idleUntil { activity.currentScreen is DefectsFragment }
        assertEquals("Rozbitý hydrant", (activity.currentScreen as DefectsFragment).defectViewModel.defect.title)
    }
}
