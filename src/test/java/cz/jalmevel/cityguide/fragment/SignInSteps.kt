package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.firebase.ui.auth.SignInActivity
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.currentScreen
import cz.jalmevel.cityguide.idle
import cz.jalmevel.cityguide.idleUntil
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.view.LiveWebView
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// Steps the sign-in, parking and e-shop tests take as a user would.

fun openMenuItem(activity: MainActivity, title: String) {
    val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
    val item = (0 until menu.size()).map { menu.getItem(it) }.first { it.title == title }
    menu.performIdentifierAction(item.itemId, 0)
    idle()
}

inline fun <reified T : MyDynamicWidget<*>> BaseDynamicWidgetFragmentV2.widgets(): List<T> =
    w.adapter!!.model.getItems().filterIsInstance<T>()

fun BaseDynamicWidgetFragmentV2.button(text: String) = widgets<RoundedButtonWidget>().first { it.text == text }

/** The widget's view, scrolled to. */
fun BaseDynamicWidgetFragmentV2.viewOf(widget: MyDynamicWidget<*>): View {
    val position = w.adapter!!.model.getItems().indexOf(widget)
    w.recyclerView!!.scrollToPosition(position)
    idle()
    return w.recyclerView!!.findViewHolderForAdapterPosition(position)!!.itemView
}

/** Taps the widget (a rounded button on its button, a card on its card). */
fun BaseDynamicWidgetFragmentV2.tap(widget: MyDynamicWidget<*>) {
    viewOf(widget).let { it.findViewById<View>(R.id.button) ?: it.findViewById(R.id.cardView) ?: it }.performClick()
    idle()
}

fun View.descendants(): Sequence<View> =
    sequenceOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { g.getChildAt(it).descendants() } } ?: emptySequence())

val latestDialog: Dialog get() = ShadowDialog.getLatestDialog()

fun Dialog.press(which: Int) {
    (this as AlertDialog).getButton(which).performClick()
    idle()
}

/** Opens the profile from the dashboard's toolbar and signs in there with [email] (the sign-in screen of the stand-in). */
fun signIn(activity: MainActivity, email: String): ProfileFragmentEmailNotVerified {
    openMenuItem(activity, "Profil")
    val profile = activity.currentScreen as ProfileFragmentEmailNotVerified
    idleUntil { profile.widgets<RoundedButtonWidget>().isNotEmpty() }
    profile.tap(profile.button(activity.getString(R.string.log_in)))
    val request = shadowOf(activity).nextStartedActivityForResult
    val signIn = Robolectric.buildActivity(SignInActivity::class.java, request.intent).setup().get()
    val root = signIn.window.decorView
    root.descendants().filterIsInstance<EditText>().first().setText(email)
    root.descendants().filterIsInstance<Button>().first().performClick()
    shadowOf(activity).receiveResult(request.intent, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
    idle()
    return profile
}

/** Pairs the card of [number] on the MPLA page that the profile's pairing opens. */
fun pairCard(profile: ProfileFragmentEmailNotVerified, number: String) {
    profile.tap(profile.button("Spárovat MPLA kartu"))
    // "Máte již v MPLA ověřený účet ...?" - yes
    latestDialog.press(DialogInterface.BUTTON_POSITIVE)
    val picker = profile.childFragmentManager.fragments.filterIsInstance<MplaCardPickerDialogFragment>().single()
    val webView = picker.requireDialog().findViewById<LiveWebView>(R.id.webView)
    idleUntil { shadowOf(webView).lastLoadedUrl != null }
    val page = shadowOf(webView).lastLoadedUrl
    // The user enters the card's number on the page, which redirects to the app's link.
    webView.follow(submitForm(page, mapOf("handle" to Uri.parse(page).getQueryParameter("handle")!!, "number" to number)))
    idleUntil { CityguidePrefs.mplaCard != null }
    idle()
}

/** Sends a page's form as a browser would and returns where the server redirects to. */
fun submitForm(url: String, fields: Map<String, String>): String {
    val connection = URL(url).openConnection() as HttpURLConnection
    connection.instanceFollowRedirects = false
    connection.requestMethod = "POST"
    connection.doOutput = true
    connection.outputStream.use { out ->
        out.write(fields.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }.toByteArray())
    }
    check(connection.responseCode == 302) { "form refused: ${connection.responseCode}" }
    return connection.getHeaderField("Location")
}

/** The web view is led to [url] (its client may take the link instead of loading it). */
fun WebView.follow(url: String) {
    val request = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = true
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
    if (!shadowOf(this).webViewClient.shouldOverrideUrlLoading(this, request)) loadUrl(url)
    idle()
}
