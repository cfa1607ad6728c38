/*
 * Shows a configurable block of text inside a dynamic widget. The properties hold the
 * configuration, and bind() copies them onto the HtmlTextView and content layout of the holder's
 * view on each bind. Nullable properties skip their step when null, so the view keeps whatever
 * value it already had. Text that looks like HTML is handed to TextWidgetUtils together with
 * toolbarColor and onLinkClick; any other text is set as plain characters.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout

import androidx.core.content.res.ResourcesCompat

import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.TextWidgetUtils
import cz.jalmevel.et_kutils.VectorUtils
import cz.jalmevel.et_kutils.html.HtmlExtended

import org.sufficientlysecure.htmltextview.HtmlTextView

open class TextWidgetWithChromeTab : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_text

    /**
     * Always render the text as HTML
     */
    open var forceHtml: Boolean = false

    /**
     * Background color
     */
    var backgroundColor: Int? = null

    /**
     * Text to show
     */
    var text: String = ""

    /**
     * Link color
     */
    @set:JvmName("linkColorSet")
    var linkColor: Int? = null

    // Callers set it both as a property and through setLinkColor().
    fun setLinkColor(color: Int?) {
        // The @set:JvmName on linkColor renames the property's generated setter, so it does not
        // clash on the JVM with this explicit setLinkColor(Int?) method.
        linkColor = color
    }

    /**
     * Text color
     */
    var textColor: Int? = null

    /**
     * Text size in px
     */
    var textSizePx: Float = DisplayUtils.spToPx(14f)

    /**
     * Called when a link in the text is clicked
     */
    var onLinkClick: ((url: String, itemType: Int?) -> Boolean)? = null

    /**
     * Colour of toolbar
     */
    var toolbarColor: Int = Color.WHITE

    /**
     * Gravity
     * one of [android.view.Gravity]
     */
    open var gravity = Gravity.LEFT

    /**
     * Right drawable
     */
    var drawableRight: Int? = null

    /**
     * Right drawable color resource
     */
    var drawableRightColorRes: Int = R.color.black

    /**
     * Left drawable
     */
    var drawableLeft: Int? = null

    /**
     * Left drawable color resource
     */
    var drawableLeftColorRes: Int = R.color.black

    /**
     * Null leaves the view's line spacing untouched; otherwise it is used as the multiplier in
     * bind().
     */
    var linespacingMultiplier: Float? = null
    /**
     * A style constant applied on top of the view's current typeface; null skips that step.
     */
    var typeface: Int? = null
    var fontRes: Int? = null
    var textAllCaps: Boolean = false

    override fun bindDefault(holder: MyDynamicWidget.DynamicViewHolder) {
        super.bindDefault(holder)

        // The colour is applied here so text is coloured even when textColor is null, falling back
        // to Defaults.textColor.
        val textView = holder.itemView.findViewById<HtmlTextView>(R.id.textView)

        // default color if color unknown
        textView.setTextColor(textColor ?: Defaults.textColor)
    }

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.itemView.apply {

            // bg color
            backgroundColor?.also { setBackgroundColor(it) }

            // gravity
            findViewById<HtmlTextView>(R.id.textView).gravity = gravity

            findViewById<HtmlTextView>(R.id.textView).fontFeatureSettings = "lnum" // lining numerals

            // text size
            findViewById<HtmlTextView>(R.id.textView).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx)

            // text
            if (text.isNotEmpty() && (forceHtml || text.contains("<") && text.contains(">") || text.contains("&lt;") && text.contains("&gt;") || text.contains("&nbsp;"))) {
                TextWidgetUtils.linkifyTextViewEmails(findViewById(R.id.textView), text, toolbarColor, onLinkClick)
            } else {
                findViewById<HtmlTextView>(R.id.textView).text = text
            }

            // line spacing
            linespacingMultiplier?.also {
                // The extra spacing is 0 and the multiplier scales the line height, so 1.5 gives
                // one and a half times the normal line height.
                findViewById<HtmlTextView>(R.id.textView).setLineSpacing(0.0f, it)
            }

            // typeface style
            typeface?.also {
                // Passing the view's current typeface keeps its font family and changes only the
                // style.
                findViewById<HtmlTextView>(R.id.textView).setTypeface(findViewById<HtmlTextView>(R.id.textView).getTypeface(), it)
            }

            // font
            fontRes?.also {
                // This runs after the style step, so when both are set the font from fontRes is
                // the final typeface assigned.
                findViewById<HtmlTextView>(R.id.textView).typeface = ResourcesCompat.getFont(context, it)
            }

            // link color
            linkColor?.also { findViewById<HtmlTextView>(R.id.textView).setLinkTextColor(it) }

            // allcaps
            findViewById<HtmlTextView>(R.id.textView).isAllCaps = textAllCaps

            // click listener on the whole widget
            if (onClickListener != null) {
                findViewById<LinearLayout>(R.id.contentLinearLayout).isClickable = true
                findViewById<LinearLayout>(R.id.contentLinearLayout).setOnClickListener(onClickListener)
            } else {
                // Clearing both clickability and the listener means a view bound earlier with a
                // listener does not keep it.
                findViewById<LinearLayout>(R.id.contentLinearLayout).isClickable = false
                findViewById<LinearLayout>(R.id.contentLinearLayout).setOnClickListener(null)
            }

            handleClickAccessibility(this, findViewById(R.id.textView))

            // Both colour resources are resolved on every bind, even when the matching drawable is
            // null.
            VectorUtils.setCompoundDrawablesWithIntrinsicBounds(
                holder.itemView.context,
                findViewById(R.id.textView),
                drawableLeft,
                context.getETColor(drawableLeftColorRes),
                drawableRight,
                context.getETColor(drawableRightColorRes)
            )
        }
    }

    /**
     * Links found by Linkify.addLinks replace existing URLSpans in the spannable. So the spans
     * from the parsed HTML are collected first and set back afterwards at their original start and
     * end positions.
     */
    private fun linkifyHtml(html: String, linkifyMask: Int): Spannable {
        val text = SpannableStringBuilder(HtmlExtended.fromHtml(html))
        val urls = text.getSpans(0, text.length, URLSpan::class.java)
        val spannable = SpannableString(text)
        Linkify.addLinks(spannable, linkifyMask)
        for (span in urls) {
            val start = text.getSpanStart(span)
            val end = text.getSpanEnd(span)
            spannable.setSpan(span, start, end, 0)
        }
        return spannable
    }
}
