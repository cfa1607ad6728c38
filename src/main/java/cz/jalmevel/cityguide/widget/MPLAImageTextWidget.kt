/*
 * Shows an icon next to a line of text; bind copies iconRes, text and textColor into the inflated
 * views.
 */
package cz.jalmevel.cityguide.widget

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

import kotlinx.android.synthetic.main.widget_mpla_image_text.view.*

class MPLAImageTextWidget() : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId: Int = R.layout.widget_mpla_image_text

    var iconRes: Int = R.drawable.icon_penize_thoseo
    var text: String = ""
    // This is null when appContext or the theme lookup gives no value. bind then leaves the
    // TextView's current color as it is.
    var textColor: Int? = appContext?.getThemeColor(R.attr.gray_darker)

    override fun bind(holder: DynamicViewHolder) {
        holder.itemView.iconImageView.setImageDrawable(appContext?.getETDrawable(iconRes))
        holder.itemView.textView.text = text
        textColor?.let {
            holder.itemView.textView.setTextColor(it)
        }
    }
}
