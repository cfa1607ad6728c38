/*
 * Renders one HTML block into the widget_text layout. HtmlExtended parses the HTML, and each
 * URLSpan is replaced by a SafeURLSpan that asks onLinkClick first. The optional colours, size,
 * spacing and font are applied only when set, so an unset field leaves whatever the layout or an
 * earlier binding gave the recycled view.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.SafeURLSpan
import cz.jalmevel.et_kutils.html.HtmlExtended
import cz.jalmevel.et_kutils.visible
import android.text.SpannableString
import android.text.style.URLSpan

/**
 * A paragraph or header of a rendered HTML body: the block's inline HTML, its links going first
 * to [onLinkClick] (a true result means handled) and otherwise opened by [SafeURLSpan].
 */
class BlockLabelWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId: Int = R.layout.widget_text

    var text: String = ""
    var textColor: Int? = null
    var linkColor: Int? = null
    var backgroundColor: Int? = null
    var fontRes: Int? = null
    var textSizePx: Int? = null
    var linespacingMultiplier: Float? = null
    var onLinkClick: ((url: String, colorRes: Int?) -> Boolean?)? = null

    override fun bind(holder: DynamicViewHolder) {
        holder.itemView.findViewById<TextView>(R.id.prefixTextView).visible(false)
        backgroundColor?.also { holder.itemView.setBackgroundColor(it) }
        holder.itemView.findViewById<TextView>(R.id.textView).apply {
            // A SpannableString copy is needed because the spans are replaced in place.
            val spanned = SpannableString(HtmlExtended.fromHtml(this@BlockLabelWidget.text))
            // getSpans returns an array, so removing and adding spans inside the loop does not
            // change what is iterated.
            spanned.getSpans(0, spanned.length, URLSpan::class.java).forEach { span ->
                val start = spanned.getSpanStart(span)
                val end = spanned.getSpanEnd(span)
                spanned.removeSpan(span)
                // The link colour falls back to the widget's textColor, then to the view's
                // currentTextColor, which is read before textColor is applied below. For example,
                // a null linkColor and a textColor of 0xFF000000 give black. A missing onLinkClick
                // or a null result counts as not handled.
                spanned.setSpan(SafeURLSpan(span.url, linkColor ?: this@BlockLabelWidget.textColor ?: currentTextColor, { url, color -> onLinkClick?.invoke(url, color) == true }), start, end, 0)
            }
            setText(spanned)
            // Without LinkMovementMethod the links are shown but taps never reach the spans.
            movementMethod = LinkMovementMethod.getInstance()
            textColor?.also { setTextColor(it) }
            linkColor?.also { setLinkTextColor(it) }
            textSizePx?.also { setTextSize(TypedValue.COMPLEX_UNIT_PX, it.toFloat()) }
            // Only the multiplier changes; the added spacing stays 0 px.
            linespacingMultiplier?.also { setLineSpacing(0f, it) }
            fontRes?.also { typeface = ResourcesCompat.getFont(context, it) }
        }
    }
}
