package cz.jalmevel.et_kutils

import android.content.Intent
import android.net.Uri
import android.os.Bundle

/**
 * Opens a web page in a Chrome custom tab with the given toolbar colour (a browser without
 * custom tabs opens it as a plain page).
 */
object ChromeTabUtils {
    private const val EXTRA_SESSION = "android.support.customtabs.extra.SESSION"
    private const val EXTRA_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR"

    fun launch(url: String, toolbarColor: Int) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            // A custom tab without a session: the extra must be present, with a null binder.
            putExtras(Bundle().apply { putBinder(EXTRA_SESSION, null) })
            putExtra(EXTRA_TOOLBAR_COLOR, toolbarColor)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        appContext.startActivity(intent)
    }
}
