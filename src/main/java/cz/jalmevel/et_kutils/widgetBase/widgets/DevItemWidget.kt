/*
 * Shows one toggle button whose on and off labels combine title with shared on/off strings. bind
 * clears the old listener before restoring isOn, so the restore does not fire action. It then
 * attaches a listener that stores each change in isOn before passing it to action. stet reads back
 * isOn.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.widget.ToggleButton
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

class DevItemWidget : MyNoIdDynamicWidget<DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_dev_item

    var isOn: Boolean = false

    var title: String? = null
    var prefsConst: String? = null
    var isEnabled_: Boolean = true

    var action: ((Boolean) -> Unit)? = null

    override fun bind(holder: DynamicViewHolder) {
        val view = holder.itemView

        view.findViewById<ToggleButton>(R.id.toogleButton).textOn = "$title: ${appContext.getString(R.string.on_kutils)}"
        view.findViewById<ToggleButton>(R.id.toogleButton).textOff = "$title: ${appContext.getString(R.string.off_kutils)}"
        // Without this, setting isChecked on a reused view would call the listener from an earlier
        // bind with the restored value.
        view.findViewById<ToggleButton>(R.id.toogleButton).setOnCheckedChangeListener(null)
        view.findViewById<ToggleButton>(R.id.toogleButton).isChecked = isOn

        view.findViewById<ToggleButton>(R.id.toogleButton)?.setOnCheckedChangeListener { _ , isChecked ->
            isOn = isChecked
            action?.invoke(isChecked)
        }

        view.findViewById<ToggleButton>(R.id.toogleButton)?.isEnabled = isEnabled_
    }

    // Current toggle state
    val stet: Boolean
        get() = isOn
}
