package cz.jalmevel.et_kutils

import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.widget.TextView
import cz.jalmevel.et_kutils.html.HtmlExtended
import java.text.Normalizer

/**
 * Helper functions for formatting [String] values.
 */
class StringUtils {

    companion object {
        /**
         * Created to normalize strings like filenames etc. Removes special characters and normalizes accents.
         *
         * @param pattern Regular expression for replacing characters in [value]. Default removes all characters except alphanumeric characters and underscore, used mainly for filenames and variables names.
         * @return Normalized [String]
         */
        fun normalize(value: String, pattern: String = "[^a-zA-Z0-9_]"): String {
            // NFD splits an accented letter into its base letter and a combining mark, which the
            // default pattern removes. Example: "café 1.jpg" becomes "cafe1jpg".
            val nfdNormalizedString = Normalizer.normalize(value, Normalizer.Form.NFD)
            return nfdNormalizedString.replace(pattern.toRegex(), "")
        }

        /**
         * Put mask defined links into html text and replace its URL links with [SafeURLSpan]
         *
         * @param html Text to format links in
         * @param linkifyMask Mask defining links in html text
         * @param toolbarColor Color passed to [SafeURLSpan]
         * @return Formatted html includes safe URL links
         *
         * @see URLSpan
         * @see SafeURLSpan
         */
        fun linkifyHtml(html: String, linkifyMask: Int, toolbarColor: Int): Spannable {
            val text = SpannableStringBuilder(HtmlExtended.fromHtml(html))
            // Anchor spans are collected before Linkify runs, because Linkify removes existing
            // URLSpans from the spannable; they are added back below as SafeURLSpan.
            val urls = text.getSpans(0, text.length, URLSpan::class.java)
            val spannable = SpannableString(text)
            Linkify.addLinks(spannable, linkifyMask)

            urls.forEach { url ->
                val end = text.getSpanEnd(url)
                val start = text.getSpanStart(url)
                spannable.setSpan(SafeURLSpan(url.url, toolbarColor), start, end, 0)
            }

            return spannable
        }

        /**
         * Sets html text into the text view with clickable web and e-mail links
         */
        fun linkifyTextViewEmails(tv: TextView, text: String, toolbarColor: Int) {
            tv.text = linkifyHtml(text, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES, toolbarColor)
            tv.linksClickable = true
            // Without LinkMovementMethod the spans are drawn as links but taps on them are not
            // handled.
            tv.movementMethod = LinkMovementMethod.getInstance()
        }
    }
}
