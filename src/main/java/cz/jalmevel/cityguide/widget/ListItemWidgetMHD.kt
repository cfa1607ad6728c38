package cz.jalmevel.cityguide.widget

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import kotlinx.android.synthetic.main.widget_list_item_mhd.view.*

/**
 * A departure of a stop's board (ListFragmentSimpleMHD): the line, where it goes, when it leaves,
 * its delay in [delayColor] and a sign for a low-floor vehicle.
 */
class ListItemWidgetMHD : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    var busNumber: String = ""
    var titleText: String = ""
    var subtitleText: String = ""
    var delayText: String = ""
    var delayColor: Int = 0
    var accesible: Boolean = false

    override val viewLayoutId: Int = R.layout.widget_list_item_mhd

    override fun bind(holder: DynamicViewHolder) {
        super.bindDefault(holder)
        val v = holder.itemView
        v.busNumberTextView.text = busNumber
        v.titleTextView.text = titleText
        v.subtitleTextView.text = subtitleText
        v.subtitleTextView.visible(subtitleText.isNotBlank())
        v.delayTextView.text = delayText
        v.delayTextView.setTextColor(delayColor)
        v.accessibleImageView.visible(accesible)
    }
}
