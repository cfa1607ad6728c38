/*
 * Shows one labelled switch whose checked state lives in the widget. A recycled view is restored
 * from isChecked on each bind, and user toggles are copied back before onCheckedChange runs.
 * setCheckedFun changes the state from code and pushes it to the view only while that view still
 * belongs to this widget.
 */
package cz.jalmevel.cityguide.widget

import androidx.appcompat.widget.SwitchCompat

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.tint
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

open class SwitchWidget(idString: String = "") : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1, idString) {

    override val viewLayoutId: Int = R.layout.widget_switch

    var onCheckedChange:((Boolean) -> Unit)? = null
    var holder: MyDynamicWidget.DynamicViewHolder? = null
    open var title = ""
    /**
     * Read from the theme once, at construction; bind passes it to tint each time.
     */
    var backgroundColor: Int = getThemeColor(getAppContext(), R.attr.primaryEtColor)
    var customId: String = ""
    var isChecked: Boolean = false

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        this.holder = holder
        val view = holder.itemView

        // Tagging the switch with its owner lets setCheckedFun detect that the view has been
        // rebound to another widget.
        view.findViewById<SwitchCompat>(R.id.switchCompact).setTag(R.id.switchCompact, this)
        view.findViewById<SwitchCompat>(R.id.switchCompact).text = title

        view.findViewById<SwitchCompat>(R.id.switchCompact).setTextColor(getAppContext().getColor(R.color.black))
        // Cleared first so that restoring isChecked does not fire a listener left over from an
        // earlier bind.
        view.findViewById<SwitchCompat>(R.id.switchCompact).setOnCheckedChangeListener(null)
        view.findViewById<SwitchCompat>(R.id.switchCompact).isChecked = isChecked
        view.findViewById<SwitchCompat>(R.id.switchCompact).setOnCheckedChangeListener { buttonView, isChecked ->
            this.isChecked = isChecked
            onCheckedChange?.invoke(isChecked)
        }

        view.findViewById<SwitchCompat>(R.id.switchCompact).tint(backgroundColor)
        view.findViewById<SwitchCompat>(R.id.switchCompact).textOff = ""
        view.findViewById<SwitchCompat>(R.id.switchCompact).textOn = ""
    }

    fun setCheckedFun(checked: Boolean) {
        // While the view is bound to this widget, setting it fires the listener and onCheckedChange;
        // otherwise only the field changes.
        this.isChecked = checked
        val switch = holder?.itemView?.findViewById<SwitchCompat>(R.id.switchCompact)
        if (switch != null && switch.getTag(R.id.switchCompact) === this) switch.isChecked = this.isChecked
    }
}
