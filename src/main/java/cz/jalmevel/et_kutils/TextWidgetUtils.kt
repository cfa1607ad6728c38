/*
 * Renders HTML into a TextView and wraps every link in a SafeURLSpan. This covers the HTML anchors
 * as well as the web and email addresses that Linkify finds, so clicks can go through onLinkClick.
 */
package cz.jalmevel.et_kutils

import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.widget.TextView
import cz.jalmevel.et_kutils.html.HtmlExtended

/**
 * [StringUtils.linkifyTextViewEmails] for the text widgets: the links first go to [onLinkClick].
 */
object TextWidgetUtils {
    fun linkifyTextViewEmails(tv: TextView, text: String, toolbarColor: Int, onLinkClick: ((url: String, itemType: Int?) -> Boolean)?) {
        val html = SpannableStringBuilder(HtmlExtended.fromHtml(text))
        // Linkify removes the spans that came from the HTML anchors, so they are noted first.
        val links = html.getSpans(0, html.length, URLSpan::class.java)
            .map { Triple(it.url, html.getSpanStart(it), html.getSpanEnd(it)) }.toMutableList()
        // Linkify works on this copy. The anchor positions recorded above still index the same
        // characters.
        val spannable: Spannable = SpannableString(html)
        Linkify.addLinks(spannable, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES)
        spannable.getSpans(0, spannable.length, URLSpan::class.java).forEach {
            links.add(Triple(it.url, spannable.getSpanStart(it), spannable.getSpanEnd(it)))
            // Removing the Linkify span leaves only the SafeURLSpan set below on that range.
            spannable.removeSpan(it)
        }
        // Adapts the callback to the two-argument form that SafeURLSpan takes; the Int it passes
        // is forwarded as itemType. When no callback is given, this is null.
        val fnc = onLinkClick?.let { f -> { url: String, color: Int -> f(url, color) } }
        links.forEach { (url, start, end) ->
            spannable.setSpan(SafeURLSpan(url, toolbarColor, fnc), start, end, 0)
        }
        tv.text = spannable
        tv.linksClickable = true
        // Without LinkMovementMethod, taps would not reach the spans.
        tv.movementMethod = LinkMovementMethod.getInstance()
    }
}
