/*
 * Shows an optional tutorial icon and text, hiding each view when its value is missing. The fields
 * must be set before bind, which only reads them.
 */
package cz.jalmevel.cityguide.widget

import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class TutorialImageWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_tutorial_image

    var text: String? = null
    var icon: Icon? = null
    var accessibilityText: String? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val v = holder.itemView

        visible(v.findViewById<TextView>(R.id.textView), text.isNullOrBlank().not())

        visible(v.findViewById<AppCompatImageView>(R.id.imageView), icon != null)
        icon?.let { icon ->
            v.findViewById<AppCompatImageView>(R.id.imageView).setImageDrawable(icon.drawable)
            // The description is applied only together with an icon; a null accessibilityText
            // leaves the existing contentDescription as it was.
            accessibilityText?.let {
                v.findViewById<AppCompatImageView>(R.id.imageView).contentDescription = it
            }
        }

        // Blank text is still assigned, but the check above has already hidden the view in that
        // case.
        text?.let { text ->
            v.findViewById<TextView>(R.id.textView).text = text
        }

    }

}
