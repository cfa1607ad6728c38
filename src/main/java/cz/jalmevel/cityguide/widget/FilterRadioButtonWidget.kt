/*
 * Binds a filter row with a text and a radio button whose state is kept in checked. A row tap
 * toggles checked and sets the radio, whose listener carries the state back. areContentsTheSame
 * compares the text, tint colour, state and hash code.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Color
import android.widget.CompoundButton
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import kotlinx.android.synthetic.main.widget_radio_button_filter.view.*

class FilterRadioButtonWidget(idString: String = "-1") : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(
    -1L, idString) {

    override val viewLayoutId: Int = R.layout.widget_radio_button_filter

    var rowText: String = ""
    var checked = false
    var tintColor = Color.parseColor("#99b6245c")
    var rowIcon: Icon? = null

    var onCheckedChanges: CompoundButton.OnCheckedChangeListener? = null

    override fun bind(holder: DynamicViewHolder) {
        super.bindDefault(holder)
        val root = holder.itemView
        root.textRow.text = rowText
        // The row toggles in both directions, true to false as well as false to true, and the
        // radio listener then reports the change.
        root.container.setOnClickListener {
            checked = !checked
            root.radioFilter.isChecked = checked
        }
        root.radioFilter.apply {
            // Removing the previous listener before setting isChecked keeps bind from reporting
            // the restored state or calling a listener left on a reused view.
            setOnCheckedChangeListener(null)
            isChecked = checked
            // Taps on the radio itself update checked and are passed on to onCheckedChanges.
            setOnCheckedChangeListener { button, nowChecked ->
                this@FilterRadioButtonWidget.checked = nowChecked
                onCheckedChanges?.onCheckedChanged(button, nowChecked)
            }
        }
    }

    override fun <W : MyDynamicWidget<DynamicViewHolder>> areContentsTheSame(toCompare: W) : Boolean {
        val filterHeaderWidget = toCompare as? FilterRadioButtonWidget ?: return false

        return super.areContentsTheSame(toCompare) &&
                this.rowText == filterHeaderWidget.rowText &&
                this.tintColor == filterHeaderWidget.tintColor &&
                this.checked == filterHeaderWidget.checked &&
                this.hashCode() == filterHeaderWidget.hashCode()
    }
}
