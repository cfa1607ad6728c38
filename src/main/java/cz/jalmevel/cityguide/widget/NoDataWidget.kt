/*
 * Placeholder row that shows a text and, when iconRes is set, an icon tinted with tintColorRes;
 * bind copies these fields onto the widget_no_data views, so set them before binding.
 */
package cz.jalmevel.cityguide.widget

import android.view.View
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import kotlinx.android.synthetic.main.widget_no_data.view.*

class NoDataWidget: MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId: Int
        get() = R.layout.widget_no_data
    override var weight: Int? = 1

    var text: String? = null

    var iconRes: Int? = null

    // Only read when iconRes is not null.
    var tintColorRes: Int = R.color.colorPrimary

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        with(holder.itemView) {
            textView.text = text

            // Both branches set visibility, so a view hidden on an earlier bind is shown again
            // once an icon is given; without an icon it is GONE and takes no space.
            iconRes?.let {
                imageAppCompatImageView.setVisibility(View.VISIBLE)
                imageAppCompatImageView.setImageDrawable(
                    getETDrawable(
                        appContext,
                        it,
                        getETColor(
                            appContext,
                            tintColorRes
                        )
                    )
                )
            } ?: imageAppCompatImageView.setVisibility(View.GONE)


        }
    }
}
