/*
 * Draws a header row that shows one line of text; the caller sets `text` before binding and all
 * four paddings are forced to zero.
 */
package cz.jalmevel.cityguide.widget

import android.widget.TextView

import androidx.annotation.LayoutRes

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

/**
 * The numeric id also supplies the string id, so the default -1 gives the string id "-1".
 */
class DepartsHeaderWidget(id: Long = -1) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(id, id.toString()) {

    @LayoutRes override val viewLayoutId = R.layout.widget_depart_header
    var text: String = ""
    override var paddingLeftPx: Int? = 0
    override var paddingRightPx: Int? = 0
    override var paddingTopPx: Int? = 0
    override var paddingBottomPx: Int? = 0

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        // Runs the base default binding before the text is set.
        super.bindDefault(holder)
        holder.itemView.findViewById<TextView>(R.id.textWarning).text = text
    }
}
