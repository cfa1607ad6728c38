/*
 * Binds one row-style button. The caller sets the public properties, then bind copies them onto
 * the title, subtitle, arrow and optional icon views of the inflated layout. The arrow, icon and
 * subtitle have their visibility set in both branches, so a recycled holder doesn't keep them from
 * an earlier item. Text colour and text size only change when their conditions hold.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Typeface
import android.util.TypedValue
import android.view.View

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getPxToDp
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import kotlinx.android.synthetic.main.widget_basic_button.view.*

class BasicButtonWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    var title : String = ""
    var typeFace : Int = Typeface.NORMAL
    var subtitle : String? = null
    var textColor : Int? = null
    var hideArrow : Boolean = false

    var iconUrl : String? = null
    var tintColor : Int? = null

    // Both values come from getDp and are used directly as layout sizes. bind adds them together
    // for the icon view's width, so the margin lies inside the view's own width.
    var iconSize = getDp(16)
    var iconRightMargin = getDp(16)

    override val viewLayoutId: Int = R.layout.widget_basic_button

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val v = holder.itemView

        super.bindDefault(holder)

        // Typeface.create builds a style on top of the current typeface, so typeFace is expected
        // to be a Typeface style constant such as NORMAL or BOLD.
        v.titleTextView.setTypeface(Typeface.create(v.titleTextView.typeface, typeFace))
        // <br> tags in the title become line breaks
        v.titleTextView.text = title.replace(Regex("\\s*<br\\s*/?>\\s*"), "\n")
        // With scalable fonts, text_normal is turned from pixels back into a unit value and
        // applied as SP, so the system font scale applies on top of it.
        if (RC.hasScalableFont) {
            v.titleTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                getPxToDp(appContext.resources.getDimension(R.dimen.text_normal))
            )
        }

        textColor?.let {
            v.titleTextView.setTextColor(it)
            v.subtitleTitleTextView.setTextColor(it)
        }

        v.arrowAppCompactImageView.visible(!hideArrow)


        iconUrl?.let {
            v.iconAppCompactImageView.visibility = View.VISIBLE
            v.iconAppCompactImageView.setImageDrawable(Icon(it, tintColor).getDrawable())
            v.iconAppCompactImageView.layoutParams = v.iconAppCompactImageView.layoutParams.apply {
                // With the defaults of 16 and 16, the icon view is 32 dp wide and 16 dp high.
                width = iconSize + iconRightMargin
                height = iconSize
            }
        } ?: run {
            // Without an iconUrl the icon is GONE, so it takes no space in the row.
            v.iconAppCompactImageView.visibility = View.GONE
        }

        (subtitle?.isNotBlank() ?: false).let {
            if (it)
                v.subtitleTitleTextView.setText(subtitle)
            v.subtitleTitleTextView.visible(it)
        }

    }
}
