package cz.jalmevel.cityguide.fragment

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.currentScreen
import cz.jalmevel.cityguide.idle
import cz.jalmevel.cityguide.idleUntil
import cz.jalmevel.cityguide.widget.BasicDashboardWidget
import cz.jalmevel.et_kutils.FetchAddressIntentService
import cz.jalmevel.et_kutils.view.TextInputEditTextEternal
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.localserver.LocalServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

// How the tests of the report forms (tickets, defects, events) act as a user: tiles, menu items,
// form rows, the photo picker and the location picker.

fun RecyclerView.viewOf(position: Int): View {
    scrollToPosition(position)
    idle()
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** The row of the first widget that [matches]. */
fun BaseWidgetProvider2.row(matches: (MyDynamicWidget<*>) -> Boolean): View =
    recyclerView!!.viewOf(adapter!!.model.getItems().indexOfFirst(matches))

fun BaseWidgetProvider2.row(idString: String): View = row { it.idString == idString }

fun View.type(text: String) {
    findViewById<TextInputEditTextEternal>(R.id.textInputEditText).setText(text)
    idle()
}

fun MainActivity.openMenuItem(title: String) {
    val menu = findViewById<Toolbar>(R.id.toolbar).menu
    menu.performIdentifierAction((0 until menu.size()).map { menu.getItem(it) }.first { it.title == title }.itemId, 0)
    idle()
}

/** Chooses item [index] of the list dialog shown last. */
fun chooseInLatestDialog(index: Int) {
    val dialog: Dialog = ShadowDialog.getLatestDialog()
    val list = (dialog as? android.app.AlertDialog)?.listView ?: (dialog as androidx.appcompat.app.AlertDialog).listView!!
    list.performItemClick(null, index, index.toLong())
    idle()
}

/** Answers the photo selector open now with "Galerie" and a picture the user picks there (the gallery's content). */
fun MainActivity.pickPhoto() {
    chooseInLatestDialog(0)
    val picture = ByteArrayOutputStream().apply { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", this) }.toByteArray()
    val uri = Uri.parse("content://gallery/photos/${System.nanoTime()}")
    shadowOf(contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(picture) }
    val request = shadowOf(this).nextStartedActivityForResult
    shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    idle()
}

/** Runs the address look-up a form started (FetchAddressIntentService), as the system would. */
fun lookUpAddress() {
    val intent = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedService
    Robolectric.buildIntentService(FetchAddressIntentService::class.java, intent).create().handleIntent()
    idle()
}

/** Confirms the place the location picker opened by [form] shows (its pin). */
fun pickPlace(form: Fragment) {
    val picker = form.childFragmentManager.fragments.filterIsInstance<LocationPickerFragment>().single()
    idleUntil { picker.symbolManager?.annotations?.size() == 1 }
    picker.fab!!.performClick()
    idle()
}

/** The tickets the ticketing backend lists to the citizens. */
fun listedTickets(): List<JsonObject> {
    val list = OkHttpClient().newCall(Request.Builder().url(LocalServer.start().baseUrl + "tickets").build()).execute().body!!.string()
    return JsonParser.parseString(list).asJsonObject["body"].asJsonObject["ticketsList"].asJsonArray.map { it.asJsonObject }
}

/** The id of a ticket that someone reported on the ticketing backend, at the place given. */
fun reportedTicket(title: String, latitude: Double = 49.615, longitude: Double = 15.366): String {
    val draft = """{"title":"$title","description":"Posprejovaná lavička.","categoryId":"13","latitude":$latitude,"longitude":$longitude}"""
    OkHttpClient().newCall(Request.Builder().url(LocalServer.start().baseUrl + "tickets").post(draft.toRequestBody("application/json".toMediaType())).build())
        .execute().close()
    return listedTickets().first { it["title"].asString == title }["id"].asString
}
