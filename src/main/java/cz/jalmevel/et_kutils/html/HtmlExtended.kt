package cz.jalmevel.et_kutils.html

import android.text.Spanned
import androidx.core.text.HtmlCompat

/**
 * HTML to styled text, the same on every API level.
 */
object HtmlExtended {
    fun fromHtml(html: String): Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
}
