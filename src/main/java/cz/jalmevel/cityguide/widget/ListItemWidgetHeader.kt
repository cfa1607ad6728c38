package cz.jalmevel.cityguide.widget

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import kotlinx.android.synthetic.main.widget_list_item_header.view.*

/**
 * The header of a group of rows, with an optional action on its right ("show all").
 * The first header of a list ([fullWidth]) sits closer to the top.
 */
class ListItemWidgetHeader(id: Long = -1L) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(id) {

    var title: String = ""
    var fullWidth: Boolean = false
    var actionTitle: String? = null
    var onShowMoreClicked: (() -> Unit)? = null

    override val viewLayoutId: Int = R.layout.widget_list_item_header

    override fun getHash(): String = "$title$actionTitle"

    override fun bind(holder: DynamicViewHolder) {
        val v = holder.itemView
        v.setPadding(v.paddingLeft, if (fullWidth) getDp(8) else getDp(24), v.paddingRight, getDp(4))
        v.headerTextView.text = title
        v.actionTextView.text = actionTitle
        v.actionTextView.visible(!actionTitle.isNullOrBlank() && onShowMoreClicked != null)
        v.actionTextView.setOnClickListener { onShowMoreClicked?.invoke() }
    }
}
