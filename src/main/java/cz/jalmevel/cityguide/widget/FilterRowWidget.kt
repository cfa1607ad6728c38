/*
 * Renders one filter row in a dynamic widget list: a label, an optional icon and a switch whose
 * state is kept in the widget's checked field. bind copies the fields into the row's views on each
 * bind. It wires two inputs, a tap on the whole row and the switch itself, and both update checked
 * and call onCheckedChanges. areContentsTheSame lets the list decide whether a row needs
 * rebinding.
 */
package cz.jalmevel.cityguide.widget

import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.widget.ImageViewCompat

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.utils.tint
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

class FilterRowWidget(idString: String = "-1") : MyDynamicWidget<DynamicViewHolder>(-1, idString) {
    override val viewLayoutId: Int = R.layout.widget_filter_row

    var rowText: String = ""
    var checked: Boolean = false
    var tintColor = Color.parseColor("#99b6245c")
    var onCheckedChanges: CompoundButton.OnCheckedChangeListener? = null
    var rowIcon: Icon? = null
    var useMapIcon: Boolean = false
    var showSwitch: Boolean = true

    override fun bind(holder: DynamicViewHolder) {
        super.bindDefault(holder)
        val itemView = holder.itemView

        itemView.findViewById<TextView>(R.id.textRow).text = rowText
        // Both icon views are hidden first so a recycled row never keeps the icon from a previous
        // binding; at most one of them is shown below.
        itemView.findViewById<ImageView>(R.id.mapImageIcon).visible(false)
        itemView.findViewById<ImageView>(R.id.imageIcon).visible(false)
        if (!c.hideFilterImage && rowIcon != null) {
            if (useMapIcon) {
                itemView.findViewById<ImageView>(R.id.mapImageIcon).run {
                    this.setImageDrawable(rowIcon!!.drawable)
                    visible(true)
                }
            } else {
                // Only the plain icon is tinted with tintColor; the map icon keeps its drawable's
                // own colours.
                ImageViewCompat.setImageTintList(
                    itemView.findViewById<ImageView>(R.id.imageIcon),
                    ColorStateList.valueOf(tintColor)
                )
                itemView.findViewById<ImageView>(R.id.imageIcon).run {
                    this.setImageDrawable(rowIcon!!.drawable)
                    visible(true)
                }
            }

        }
        // Setting isChecked here fires the switch listener installed below whenever the state
        // actually changes, so a tap on the row also reaches onCheckedChanges.
        itemView.findViewById<LinearLayout>(R.id.container).setOnClickListener {
            checked = !checked
            itemView.findViewById<SwitchCompat>(R.id.switchFilter).isChecked = checked
        }
        itemView.findViewById<SwitchCompat>(R.id.switchFilter).run {
            visible(showSwitch)
            // Detach the listener so restoring the state does not fire it
            this.setOnCheckedChangeListener(null)
            isChecked = checked
            // The new state is written back before the callback runs, so a listener that reads
            // checked sees the switched value.
            this.setOnCheckedChangeListener { button, isOn ->
                this@FilterRowWidget.checked = isOn
                onCheckedChanges?.onCheckedChanged(button, isOn)
            }
            tint(tintColor)
        }

    }

    /**
     * Returns false for any other widget type; beyond the base check, only label, tint, checked
     * state and icon are compared.
     */
    override fun <W : MyDynamicWidget<DynamicViewHolder>> areContentsTheSame(toCompare: W): Boolean {
        val other = toCompare as? FilterRowWidget ?: return false
        return super.areContentsTheSame(toCompare) && this.rowText == other.rowText && this.tintColor == other.tintColor && this.checked == other.checked && this.rowIcon == other.rowIcon
    }

}
