/*
 * Binds a filter row whose switch mirrors isChecked and reports changes back through
 * onCheckedChanges; the icon view hides when there is no drawable.
 */
package cz.jalmevel.cityguide.widget

import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.SwitchCompat
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

/** A row of the map's filter dialog: the filter's icon and name and a switch. */
class SectionMapFilterWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    @LayoutRes
    override val viewLayoutId = R.layout.widget_filter_row

    var text: String = ""
    var isChecked = false
    var icon: Icon? = null
    var onCheckedChanges: ((CompoundButton, Boolean) -> Unit)? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.itemView.apply {
            findViewById<TextView>(R.id.textRow).text = text
            findViewById<ImageView>(R.id.mapImageIcon).apply {
                val drawable = icon?.drawable
                visible(drawable != null)
                setImageDrawable(drawable)
            }
            findViewById<SwitchCompat>(R.id.switchFilter).apply {
                // The listener is cleared before the state is set, because a recycled view still
                // carries the previous row's listener, and setting isChecked would fire it with
                // this row's value.
                setOnCheckedChangeListener(null)
                this.isChecked = this@SectionMapFilterWidget.isChecked
                setOnCheckedChangeListener { button, checked ->
                    this@SectionMapFilterWidget.isChecked = checked
                    onCheckedChanges?.invoke(button, checked)
                }
                // Empty on and off texts leave the switch without labels.
                textOn = ""
                textOff = ""
            }
        }
    }
}
