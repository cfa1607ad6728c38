package cz.jalmevel.et_kutils.tickets

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.defects.bindDefectRow
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

/**
 * A row of the ticket list (a sent ticket or a draft; idString is its id): title, subtitle and a
 * thumbnail (the local file first, else the url).
 */
class TicketWidget(idStr: String) :
        MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1, idStr) {

    var titleText: String = ""
    var subtitleText: String? = null
    var thumbnailUrl: String? = null
    var thumbnailPath: String? = null

    override val viewLayoutId: Int = R.layout.widget_defect

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        bindDefectRow(holder.itemView, titleText, subtitleText, thumbnailPath ?: thumbnailUrl)
    }

    override fun getHash(): String? = "$titleText|$subtitleText|$thumbnailUrl|$thumbnailPath"
}
