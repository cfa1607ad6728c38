/*
 * Exercises the marketplace screens end to end under Robolectric, with native graphics so a
 * generated PNG photo is decoded as on a device. Navigation starts from the dashboard:
 * backToDashboard presses back until DashboardFragment shows, and openBazar taps the Bazar tile
 * and then an entry. openList waits until the items and the add button exist, and openItem waits
 * for the detail's comment button. After each UI action the tests check the screen and also read
 * the local server's JSON over HTTP through served. The tests create, find, rate, comment on,
 * report, edit, filter and delete items, mostly as signed-in users.
 */
package cz.jalmevel.cityguide.fragment

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.StartedApp
import cz.jalmevel.cityguide.currentScreen
import cz.jalmevel.cityguide.idle
import cz.jalmevel.cityguide.idleUntil
import cz.jalmevel.cityguide.widget.BasicButtonWidget
import cz.jalmevel.cityguide.widget.BasicDashboardWidget
import cz.jalmevel.cityguide.widget.CommentWidget
import cz.jalmevel.cityguide.widget.ImagePickWidget2
import cz.jalmevel.cityguide.widget.ListItemWidgetV2
import cz.jalmevel.cityguide.widget.MpRatingWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.ImageWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import kotlinx.android.synthetic.main.fragment_section_map.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.URL

/**
 * The marketplace (the Bazar tile: Nabídka, Nabídka na mapě) of the local server's list "bazar".
 * Native graphics: a picked photo is decoded (ImageDecoder) as on a device.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MPListFragmentTest {
    @get:Rule
    val app = StartedApp()

    private fun backToDashboard(activity: MainActivity) {
        // Repeats until the dashboard shows. idle after each press lets the fragment transaction
        // finish before currentScreen is read again.
        while (activity.currentScreen !is DashboardFragment) {
            activity.onBackPressed()
            idle()
        }
    }

    private fun openBazar(activity: MainActivity, title: String) {
        backToDashboard(activity)
        val dashboard = activity.currentScreen as DashboardFragment
        // The tile is chosen by its section title, so first throws if no tile is titled Bazar.
        dashboard.tap(dashboard.widgets<BasicDashboardWidget>().first { it.section.title == "Bazar" })
        val bazar = activity.currentScreen as ListFragmentSimple
        // The Bazar entries load after the screen opens, so the tap waits for them.
        idleUntil { bazar.widgets<ListItemWidgetV2>().isNotEmpty() }
        bazar.tap(bazar.widgets<ListItemWidgetV2>().first { it.titleText == title })
    }

    private fun openList(activity: MainActivity): MPListFragment {
        openBazar(activity, "Nabídka")
        val list = activity.currentScreen as MPListFragment
        // fabAdd is a nullable view reference. Waiting for it as well as for the items lets later
        // clicks dereference it with !!.
        idleUntil { list.widgets<ListItemWidgetV2>().isNotEmpty() && list.fabAdd != null }
        return list
    }

    private fun titles(list: MPListFragment) = list.widgets<ListItemWidgetV2>().map { it.titleText }

    private fun openItem(activity: MainActivity, list: MPListFragment, title: String): MpItemDetailFragment {
        list.tap(list.widgets<ListItemWidgetV2>().first { it.titleText == title })
        val detail = activity.currentScreen as MpItemDetailFragment
        // The comment button appears with the loaded detail, so its presence marks the detail as
        // ready.
        idleUntil { detail.widgets<RoundedButtonWidget>().any { it.text == "Přidat komentář" } }
        return detail
    }

    /**
     * Finds a BasicButtonWidget by its title, as the create form's Kategorie and location buttons
     * are found.
     */
    private fun BaseDynamicWidgetFragmentV2.basicButton(title: String) = widgets<BasicButtonWidget>().first { it.title == title }

    /** Types [text] into the open dialog's field and presses [button]. */
    private fun answerDialog(text: String, button: Int = DialogInterface.BUTTON_POSITIVE) {
        // Only the first EditText in the dialog's view tree gets the text.
        latestDialog.window!!.decorView.descendants().filterIsInstance<EditText>().first().setText(text)
        latestDialog.press(button)
    }

    /**
     * Reads the server's data for [path] directly, apart from what the app's screens show.
     */
    private fun served(path: String) = URL("http://127.0.0.1:8377/$path").readText()

    @Test
    fun aSignedInUserCreatesAnItemFindsItInTheListUnderMyItemsAndOnTheMapThenEditsAndDeletesIt() {
        val activity = app.start()
        signIn(activity, "karel@lipnice.example")
        val list = openList(activity)
        list.fabAdd!!.performClick()
        idle()
        val create = activity.currentScreen as MpItemCreateFragment
        // Fields are found by hint and filled through textValue rather than typed.
        create.widgets<EditTextWidget>().first { it.hint == "Název" }.textValue = "Lednice"
        create.widgets<EditTextWidget>().first { it.hint == "Cena (Kč)" }.textValue = "800"
        // a photo picked from the gallery
        val photo = File(activity.filesDir, "lednice.png")
        // A 40 by 30 solid red PNG is written to app storage so that the picker result points to a
        // real file.
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Calls the picker's listener directly. It starts an activity for result, which the shadow
        // records as the next started one.
        create.widgets<ImagePickWidget2>().last().btnOnClick!!.onClick(null)
        val pick = shadowOf(activity).nextStartedActivityForResult
        // The shadow answers the recorded request with RESULT_OK and the file's URI, the way a
        // gallery would.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        idle()
        // the category Elektro (of Domácnost)
        create.tap(create.basicButton("Kategorie"))
        val categories = latestDialog.window!!.decorView
        (categories.descendants().filterIsInstance<TextView>().first { it.text == "Elektro" }.parent as View).performClick()
        latestDialog.press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("Elektro", create.basicButton("Kategorie").subtitle)
        // where the user stands
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(activity.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 49.6050
            longitude = 15.3500
            time = System.currentTimeMillis()
        })
        create.tap(create.basicButton("Použít moji polohu"))
        create.tap(create.button(activity.getString(R.string.save)))

        // Saving returns to a list, and the wait ends once an MPListFragment lists Lednice.
        idleUntil { (activity.currentScreen as? MPListFragment)?.let { titles(it).contains("Lednice") } == true }
        var detail = openItem(activity, activity.currentScreen as MPListFragment, "Lednice")
        val id = detail.item!!.id!!
        // The single stored image has a .jpg URL even though a PNG was picked.
        assertTrue(detail.item!!.images!!.single().url!!.endsWith(".jpg"))
        assertEquals(1, detail.widgets<ImageWidget>().size)

        // my items: only the user's, where they can be edited and deleted
        activity.onBackPressed()
        idle()
        val all = activity.currentScreen as MPListFragment
        // fabMyList opens another MPListFragment. Waiting for the screen to change keeps the test
        // from reading the old list.
        all.fabMyList!!.performClick()
        idleUntil { activity.currentScreen !== all }
        val mine = activity.currentScreen as MPListFragment
        idleUntil { mine.widgets<ListItemWidgetV2>().isNotEmpty() }
        // The user's own list holds exactly the new item.
        assertEquals(listOf("Lednice"), titles(mine))

        // on the map, where the pin opens its detail
        openBazar(activity, "Nabídka na mapě")
        val map = activity.currentScreen as MPItemsMapFragment
        // Pins are the features of the GeoJsonSource behind the basic symbol layer. While the map,
        // style or source is not ready the result is empty, so the wait simply polls again.
        fun pins() = (map.mapBoxMap?.style?.getSource(map.getSourceIdForLayer(map.SYMBOL_BASIC_LAYER)) as? GeoJsonSource)
            ?.querySourceFeatures(null).orEmpty()
        // Each pin carries its item's id as the PROPERTY_GUID string.
        idleUntil { pins().any { it.getStringProperty("PROPERTY_GUID") == "$id" } }
        // the list has categories: the map offers their filter
        assertTrue((0 until map.fragmentToolbar.menu.size()).any { map.fragmentToolbar.menu.getItem(it).title == activity.getString(R.string.filter) })
        // The pin sits at the simulated location, so projecting it gives the screen point to tap.
        val point = map.mapBoxMap!!.projection.toScreenLocation(LatLng(49.6050, 15.3500))
        val time = SystemClock.uptimeMillis()
        // A down and an up 50 ms later at one point make a tap. The detail it opens is then looked
        // up in infoWindowFrameLayout.
        map.mapBoxMapView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, point.x, point.y, 0))
        map.mapBoxMapView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, point.x, point.y, 0))
        idle()
        assertEquals("Lednice", (map.childFragmentManager.findFragmentById(R.id.infoWindowFrameLayout) as MpItemDetailFragment).item!!.title)

        openBazar(activity, "Nabídka")
        val list2 = activity.currentScreen as MPListFragment
        idleUntil { list2.fabMyList != null }
        list2.fabMyList!!.performClick()
        // The my-items list must both replace list2 and have rows before openItem taps one.
        idleUntil { activity.currentScreen !== list2 && (activity.currentScreen as MPListFragment).widgets<ListItemWidgetV2>().isNotEmpty() }
        detail = openItem(activity, activity.currentScreen as MPListFragment, "Lednice")
        detail.fabModifie!!.performClick()
        idle()
        // Editing opens the create fragment as a child of the detail, so it is found among the
        // detail's child fragments.
        val edit = detail.childFragmentManager.fragments.filterIsInstance<MpItemCreateFragment>().single()
        edit.widgets<EditTextWidget>().first { it.hint == "Název" }.textValue = "Lednice Calex"
        edit.tap(edit.button(activity.getString(R.string.save)))
        // The child fragment is gone once saving ends, and the detail then shows the new title.
        idleUntil { detail.childFragmentManager.fragments.isEmpty() }
        assertTrue(detail.widgets<TextWidget>().any { it.text == "Lednice Calex" })

        detail.fabDelete!!.performClick()
        idle()
        // Confirms the deletion dialog.
        latestDialog.press(DialogInterface.BUTTON_POSITIVE)
        idleUntil { activity.currentScreen is MPListFragment }
        val afterDelete = activity.currentScreen as MPListFragment
        // The list shown after deletion reports that it has no items.
        idleUntil { afterDelete.widgets<TextWidget>().any { it.text == activity.getString(R.string.no_items_found) } }
        // The server's item list no longer contains the deleted item.
        assertFalse(served("mp/bazar/items").contains("Lednice"))
    }

    @Test
    fun aCommentAndAReplyShowInTheDetailsThreadsAndReportsReachTheServer() {
        val activity = app.start()
        signIn(activity, "lucie@lipnice.example")
        val detail = openItem(activity, openList(activity), "Horské kolo 26\"")
        // nanoTime makes the question unique to this run, so comments left on the server by other
        // runs cannot match.
        val question = "Jaká je velikost rámu? ${System.nanoTime()}"

        detail.tap(detail.button("Přidat komentář"))
        answerDialog(question)
        idleUntil { detail.widgets<CommentWidget>().any { it.comment?.text == question } }
        val thread = detail.widgets<CommentWidget>().first { it.comment?.text == question }
        // the thread's reply button is the first one after its comments
        val items = detail.w.adapter!!.model.getItems()
        detail.tap(items.drop(items.indexOf(thread)).filterIsInstance<RoundedButtonWidget>().first { it.text == "Reagovat" })
        answerDialog("Rám je 18 palců.")
        // A reply points to its thread through commentId, which equals the thread comment's id.
        idleUntil { detail.widgets<CommentWidget>().any { it.comment?.commentId == thread.comment?.id } }
        val reply = detail.widgets<CommentWidget>().first { it.comment?.commentId == thread.comment?.id }
        assertEquals("Rám je 18 palců.", reply.comment?.text)
        // creator is read as an untyped map, and its name is checked against the signed-in user.
        assertEquals("lucie", (reply.comment?.creator as Map<*, *>)["name"])

        // a long press reports the comment; the button below reports the item
        detail.viewOf(reply).performLongClick()
        answerDialog("Nevhodný obsah")
        // The report must carry the reply's id as a JSON field, so polling waits until the server
        // holds it.
        idleUntil { served("mp/comment/report").contains("\"id\":${reply.comment?.id}") }
        detail.tap(detail.button("Nahlásit nevhodný obsah"))
        answerDialog("Kradené kolo $question")
        idleUntil { served("mp/report").contains("Kradené kolo $question") }
    }

    @Test
    fun aRatingChangesTheItemsRating() {
        val activity = app.start()
        signIn(activity, "tomas@lipnice.example")
        var detail = openItem(activity, openList(activity), "Dubový jídelní stůl")
        // The item starts with no ratings, so one rating makes the count exactly one.
        assertEquals(0, detail.widgets<MpRatingWidget>().single().count)

        detail.viewOf(detail.widgets<MpRatingWidget>().single()).performClick()
        idle()
        // The rating dialog is a DialogFragment tagged dialog_mp_rating on the activity's fragment
        // manager.
        val dialog = activity.supportFragmentManager.findFragmentByTag("dialog_mp_rating") as MpRatingDialogFragment
        val window = dialog.requireDialog().window!!.decorView
        // Four stars and a text go into the dialog's only rating bar and its only EditText.
        window.descendants().filterIsInstance<SimpleRatingBar>().single().rating = 4f
        window.descendants().filterIsInstance<EditText>().single().setText("Pěkný stůl")
        latestDialog.press(DialogInterface.BUTTON_POSITIVE)
        // The dialog removes itself once the rating has been sent.
        idleUntil { !dialog.isAdded }

        // the list loads again when it shows again
        activity.onBackPressed()
        val list = activity.currentScreen as MPListFragment
        // The wait is for the view model's filtered items to carry a rating for the table, which
        // happens when the list reloads on showing again.
        idleUntil { list.mpItemsViewModel.filteredItems.value.orEmpty().any { it.title == "Dubový jídelní stůl" && it.rating != null } }
        detail = openItem(activity, list, "Dubový jídelní stůl")
        assertEquals(1, detail.widgets<MpRatingWidget>().single().count)
        assertEquals(4f, detail.widgets<MpRatingWidget>().single().rating)
    }

    @Test
    fun withoutSignInTheAddButtonAsksForTheLoginAndAnItemWithoutATitleIsRefused() {
        val activity = app.start()
        openList(activity).fabAdd!!.performClick()
        idle()
        // Without sign-in the add button keeps the list on screen and asks in a dialog instead.
        assertTrue(activity.currentScreen is MPListFragment)
        // "Nejste přihlášeni ... Chcete se přihlásit?" - yes opens the profile
        latestDialog.press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.currentScreen is ProfileFragmentEmailNotVerified)

        backToDashboard(activity)
        signIn(activity, "jiri@lipnice.example")
        val list = openList(activity)
        // A snapshot of the server's items, used below to show that nothing was added.
        val before = served("mp/bazar/items")
        list.fabAdd!!.performClick()
        idle()
        val create = activity.currentScreen as MpItemCreateFragment
        create.widgets<EditTextWidget>().first { it.hint == "Popis" }.textValue = "Bez názvu"
        create.tap(create.button(activity.getString(R.string.save)))

        // Saving without a title keeps the form open and sets mp_title_required on the widget and
        // on its TextInputLayout.
        assertTrue(activity.currentScreen is MpItemCreateFragment)
        val title = create.widgets<EditTextWidget>().first { it.hint == "Název" }
        assertEquals(activity.getString(R.string.mp_title_required), title.error)
        // the field shows it
        assertEquals(activity.getString(R.string.mp_title_required), create.viewOf(title).findViewById<TextInputLayout>(R.id.textInputLayout).error)
        assertEquals(before, served("mp/bazar/items"))
    }

    @Test
    fun theCategoryFilterHidesTheOtherCategories() {
        val activity = app.start()
        val list = openList(activity)
        openMenuItem(activity, activity.getString(R.string.filter))
        // The filter dialog is a child fragment of the list, tagged dialog_mp_filter.
        val filter = list.childFragmentManager.findFragmentByTag("dialog_mp_filter") as MPFilterDialogFragment
        idle()
        // Domácnost off: its subcategories Nábytek and Elektro go with it
        val rows = filter.requireDialog().window!!.decorView.descendants().filterIsInstance<TextView>()
        (rows.first { it.text == "Domácnost" }.parent as View).performClick()
        idle()

        // The filter applies without any confirm button: the table leaves, while items of other
        // categories stay.
        assertFalse(titles(list).contains("Dubový jídelní stůl"))
        assertTrue(titles(list).containsAll(listOf("Horské kolo 26\"", "Koťata do dobrých rukou")))
    }
}
