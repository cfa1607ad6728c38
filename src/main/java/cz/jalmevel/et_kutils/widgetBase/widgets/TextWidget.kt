/*
 * Shows a styled text row whose look comes from mutable properties applied during binding.
 * bindDefault sets the text color from textColor, or from Defaults.textColor when it is unset.
 * bind applies background, gravity and size, then renders the text as HTML or as plain text, then
 * applies the optional line spacing, font, style, link color, caps, click listener and tinted side
 * drawables. getHash depends on text alone. linkifyHtml turns HTML into a Spannable that carries
 * both Linkify's links and the HTML's own URL spans.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout

import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat

import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.VectorUtils
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.html.HtmlExtended

import org.sufficientlysecure.htmltextview.HtmlAssetsImageGetter
import org.sufficientlysecure.htmltextview.HtmlTextView

open class TextWidget(idString: String? = null) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(idString = (idString ?: "")) {

    override val viewLayoutId: Int = R.layout.widget_text

    var text: String = ""
    /**
     * Unit passed with textSize to setTextSize; the default is pixels.
     */
    var typedValue: Int = TypedValue.COMPLEX_UNIT_PX
    open var gravity: Int = Gravity.LEFT
    var textSize: Float = getDp(14f)
    var backgroundColor: Int = getETColor(getAppContext(), R.color.transparent)
    var textColor: Int? = null
    var fontRes: Int? = null
    var linespacingMultiplier: Float? = null
    var typeface: Int? = null
    var linkColor: Int? = null
    var textAllCaps: Boolean = false
    var drawableRight: Int? = null
    @ColorRes var drawableRightColorRes: Int = R.color.black
    var drawableLeft: Int? = null
    @ColorRes var drawableLeftColorRes: Int = R.color.black

    /**
     * Only the text feeds the hash, so two widgets with the same text but different styling hash
     * alike.
     */
    override fun getHash(): String {
        return text
    }

    override fun bindDefault(holder: DynamicViewHolder) {
        super.bindDefault(holder)

        val view = holder.itemView

        textColor?.let {
            view.findViewById<HtmlTextView>(R.id.textView).setTextColor(it)
        } ?: run {
            view.findViewById<HtmlTextView>(R.id.textView).setTextColor(textColor ?: Defaults.textColor)
        }

    }

    override fun bind(holder: DynamicViewHolder) {

        val view = holder.itemView

        view.setBackgroundColor(backgroundColor)
        view.findViewById<HtmlTextView>(R.id.textView).gravity = gravity
        // Requests the OpenType lining-numerals feature, so digits sit on the baseline at cap
        // height.
        view.findViewById<HtmlTextView>(R.id.textView).fontFeatureSettings = "lnum"
        view.findViewById<HtmlTextView>(R.id.textView).setTextSize(typedValue, textSize)
        // Treated as HTML only when both brackets appear, raw or escaped: "<b>x</b>" and
        // "&lt;b&gt;" are parsed, but "a < b" stays plain text.
        if (text.isNotEmpty() && ((text.contains("<") && text.contains(">")) || (text.contains("&lt;") && text.contains("&gt;")))) {
            // Images in the HTML are resolved by HtmlAssetsImageGetter, and LinkMovementMethod
            // below makes the parsed links tappable.
            view.findViewById<HtmlTextView>(R.id.textView).setHtml(text, HtmlAssetsImageGetter(view.findViewById<HtmlTextView>(R.id.textView)))
            view.findViewById<HtmlTextView>(R.id.textView).linksClickable = true
            view.findViewById<HtmlTextView>(R.id.textView).movementMethod = LinkMovementMethod.getInstance()
        }
        else {
            view.findViewById<HtmlTextView>(R.id.textView).text = text
        }

        linespacingMultiplier?.let {
            view.findViewById<HtmlTextView>(R.id.textView).setLineSpacing(0f, it)
        }

        fontRes?.let {
            // The font resource is applied first, so the style set from typeface next builds on
            // this font.
            view.findViewById<HtmlTextView>(R.id.textView).typeface = ResourcesCompat.getFont(view.context, it)
        }

        typeface?.let {
            // Applies the style constant, for example bold, on top of whatever typeface the view
            // currently has.
            view.findViewById<HtmlTextView>(R.id.textView).setTypeface(view.findViewById<HtmlTextView>(R.id.textView).typeface, it)
        }

        linkColor?.let {
            view.findViewById<HtmlTextView>(R.id.textView).setLinkTextColor(it)
        }

        view.findViewById<HtmlTextView>(R.id.textView).isAllCaps = textAllCaps

        // The listener goes on both the container and the text view, so a tap on either part of
        // the row triggers it. The else branch clears both, so a reused view keeps no listener
        // from an earlier bind.
        if (onClickListener != null) {
            view.findViewById<LinearLayout>(R.id.contentLinearLayout).isClickable = true
            view.findViewById<LinearLayout>(R.id.contentLinearLayout).setOnClickListener(onClickListener)

            view.findViewById<HtmlTextView>(R.id.textView).setOnClickListener(onClickListener)
            view.findViewById<HtmlTextView>(R.id.textView).isClickable = true
        } else {
            view.findViewById<LinearLayout>(R.id.contentLinearLayout).isClickable = false
            view.findViewById<LinearLayout>(R.id.contentLinearLayout).setOnClickListener(null)

            view.findViewById<HtmlTextView>(R.id.textView).setOnClickListener(null)
            view.findViewById<HtmlTextView>(R.id.textView).isClickable = false
        }

        // The color resources are resolved to color values before they are passed on for the
        // drawables.
        VectorUtils.setCompoundDrawablesWithIntrinsicBounds(holder.itemView.context, view.findViewById<HtmlTextView>(R.id.textView), drawableLeft, getETColor(holder.itemView.context, drawableLeftColorRes), drawableRight, getETColor(holder.itemView.context, drawableRightColorRes))
    }

    private fun linkifyHtml(html: String, linkifyMask: Int): Spannable {
        val doc = SpannableStringBuilder(HtmlExtended.fromHtml(html))
        // URL spans are read from doc before Linkify runs on the copy, and doc itself stays
        // untouched.
        val urls = doc.getSpans(0, doc.length, URLSpan::class.java)
        val spannable: Spannable = SpannableString(doc)

        Linkify.addLinks(spannable, linkifyMask)
        // Restore the links from the HTML that Linkify dropped
        for (span in urls) {
            // The copy holds the same characters as doc, so these offsets are valid in spannable.
            val end = doc.getSpanEnd(span)
            val start = doc.getSpanStart(span)
            // Flag 0 attaches the span with default behavior.
            spannable.setSpan(span, start, end, 0)
        }
        return spannable
    }
}
