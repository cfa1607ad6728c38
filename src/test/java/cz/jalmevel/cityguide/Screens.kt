package cz.jalmevel.cityguide

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import cz.jalmevel.cityguide.config.RemoteConfig
import cz.jalmevel.cityguide.model.RemoteConfigModel
import cz.jalmevel.cityguide.model.RemoteConfigPackage
import cz.jalmevel.cityguide.model.RemoteUIConfigModel
import cz.jalmevel.et_kutils.FileUtils
import java.time.Duration
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

/** The text views shown under this view. */
fun View.shownTextViews(): List<TextView> = when {
    visibility != View.VISIBLE -> listOf()
    this is TextView -> listOf(this)
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).shownTextViews() }
    else -> listOf()
}

fun View.shownTexts(): List<String> = shownTextViews().map { it.text.toString().trim() }

/** Lets the main looper's clock run for the frames of a layout or an animation. */
fun idleFrames() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    idle()
}

/** A tap on the row (the nearest view that takes clicks) that shows [text]. */
fun View.tapText(text: String) {
    var v: View = shownTextViews().firstOrNull { it.text.toString().trim() == text } ?: error("No \"$text\" in ${shownTexts()}")
    while (!v.hasOnClickListeners()) v = v.parent as View
    v.performClick()
    idle()
}

/** A tap on the link of the text that contains [text]. */
fun View.tapLink(text: String) {
    val view = shownTextViews().first { it.text.contains(text) }
    (view.text as Spanned).getSpans(0, view.text.length, ClickableSpan::class.java).first().onClick(view)
    idle()
}

/** A tap on the toolbar's item [title]. */
fun MainActivity.tapMenu(title: String) {
    idle()
    val menu = findViewById<Toolbar>(R.id.toolbar).menu
    val item = (0 until menu.size()).map { menu.getItem(it) }.firstOrNull { it.title == title }
        ?: error("No \"$title\" in the toolbar")
    menu.performIdentifierAction(item.itemId, 0)
    idle()
}

/** The bundled remote config with these members set, as a city's remote config gives them (before the app starts). */
fun useRemoteConfig(mpp: Map<String, Any> = mapOf(), ui: Map<String, Any> = mapOf()) {
    fun json(raw: Int, members: Map<String, Any>) = JSONObject(FileUtils.getJsonFromRaw(raw)).apply { members.forEach { (k, v) -> put(k, v) } }.toString()
    RemoteConfig.remoteConfigPackage = RemoteConfigPackage(
        RemoteConfig.moshi.adapter(RemoteConfigModel::class.java).fromJson(json(R.raw.default_mpp_config, mpp))!!,
        RemoteConfig.moshi.adapter(RemoteUIConfigModel::class.java).fromJson(json(R.raw.default_ui_config, ui))!!
    )
}
