/*
 * Binds a coloured header row with a text and an optional switch whose state is mirrored in
 * checked. When showSwitch is on, a tap on the row flips checked and sets the switch. The switch's
 * own listener then stores the state and forwards it to onCheckedChanges, so row taps and switch
 * taps reach the caller the same way. areContentsTheSame compares the text, colour, state and hash
 * code of two header widgets.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Color
import android.widget.CompoundButton
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.tint
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import kotlinx.android.synthetic.main.widget_filter_header.view.*

class FilterHeaderWidget(idString: String = "-1") : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(
    -1L, idString) {

    override val viewLayoutId: Int = R.layout.widget_filter_header

    var headerText: String = ""
    var checked = false
    var backgroundColor = Color.parseColor("#99b6245c")
    var showSwitch = true

    var onCheckedChanges: CompoundButton.OnCheckedChangeListener? = null

    override fun bind(holder: DynamicViewHolder) {
        super.bindDefault(holder)
        val root = holder.itemView
        root.textHeader.text = headerText
        root.container.setBackgroundColor(backgroundColor)
        // Both listeners are cleared first because the view may have been bound for another
        // widget; with showSwitch off they stay null and the row ignores taps.
        root.container.setOnClickListener(null)
        root.switchFilter.setOnCheckedChangeListener(null)
        if (showSwitch) root.container.setOnClickListener {
            // For example, checked goes from false to true; setting isChecked then fires the
            // switch listener below with true, which reports it.
            checked = !checked
            root.switchFilter.isChecked = checked
        }

        if (showSwitch) {
            root.switchFilter.apply {
                setOnCheckedChangeListener(null)
                // This is set while no listener is attached, so restoring the state on bind does
                // not report a change.
                isChecked = checked
                setOnCheckedChangeListener { buttonView, isChecked ->
                    checked = isChecked
                    onCheckedChanges?.onCheckedChanged(buttonView, isChecked)
                }

                tint(-1,
                    appContext.getETColor(R.color.gray_background),
                    Color.parseColor("#5F6A6C"),
                    Color.parseColor("#5F6A6C")
                )
            }
        }

        root.switchFilter.visible(showSwitch)
    }

    override fun <W : MyDynamicWidget<DynamicViewHolder>> areContentsTheSame(toCompare: W) : Boolean {
        val filterHeaderWidget = toCompare as? FilterHeaderWidget ?: return false

        return super.areContentsTheSame(toCompare) &&
                this.headerText == filterHeaderWidget.headerText &&
                this.backgroundColor == filterHeaderWidget.backgroundColor &&
                this.checked == filterHeaderWidget.checked &&
                this.hashCode() == filterHeaderWidget.hashCode()
    }
}
