/*
 * Presents one filter option as a title with a switch. The checked flag follows the user's
 * toggles, so the widget carries the current choice after its views are recycled.
 */
package cz.jalmevel.cityguide.widget

import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.SwitchCompat
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class NewEventsFilterRowWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    @LayoutRes
    override val viewLayoutId = R.layout.widget_filter_row

    var title: String? = null
    var value: String? = null
    var checked = false

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.itemView.apply {
            findViewById<TextView>(R.id.textRow).text = title
            findViewById<SwitchCompat>(R.id.switchFilter).apply {
                // The listener is removed before isChecked is set, so the assignment does not fire
                // a listener left by an earlier bind and overwrite checked.
                this.setOnCheckedChangeListener(null)
                this.isChecked = checked
                this.setOnCheckedChangeListener { _, isChecked ->
                    checked = isChecked
                }
                // The switch shows no on or off label text.
                textOn = ""
                textOff = ""
            }
        }
    }
}
