/*
 * Renders a filter section header: a label on a colored container with a switch whose state is
 * kept in checked. bind keeps the holder, tags its root view with the widget and restores the
 * switch without firing its listener. Both a container tap and the switch update checked and call
 * onCheckedChanges. chengeCheckWithoutChange sets the state from outside and touches the switch
 * only while the tag shows the holder still belongs to this widget.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Color
import android.widget.CompoundButton

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.tint
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

import kotlinx.android.synthetic.main.widget_filter_header.view.*

class MpFilterHeaderWidget(idStr: String) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1L, idStr) {

    override val viewLayoutId: Int = R.layout.widget_filter_header

    var headerText: String = ""
    var checked: Boolean = false
    var backgroundColor: Int = Color.parseColor("#99b6245c")
    var onCheckedChanges: ((CompoundButton, Boolean) -> Unit)? = null

    var lastHolder: MyDynamicWidget.DynamicViewHolder? = null

    override fun bind(holder: DynamicViewHolder) {
        super.bindDefault(holder)

        lastHolder = holder
        holder.itemView.setTag(R.id.switchFilter, this)
        holder.itemView.container.setBackgroundColor(backgroundColor)

        // The tap flips checked and pushes it to the switch, whose listener then stores it again
        // and calls onCheckedChanges.
        holder.itemView.container.setOnClickListener {
            checked = !checked
            holder.itemView.switchFilter.isChecked = checked
        }
        holder.itemView.textHeader.text = headerText

        // Detaching the listener first keeps the restore from reporting a change.
        holder.itemView.switchFilter.setOnCheckedChangeListener(null)
        holder.itemView.switchFilter.isChecked = checked
        holder.itemView.switchFilter.setOnCheckedChangeListener { buttonView, isChecked ->
            checked = isChecked
            onCheckedChanges?.invoke(buttonView, isChecked)
        }

        holder.itemView.switchFilter.tint(Color.WHITE, appContext.getETColor(R.color.gray_background), Color.parseColor("#5F6A6C"), Color.parseColor("#5F6A6C"))

        holder.itemView.container
    }

    override fun getHash(): String {
        return idString + "_" + headerText + "_" + checked
    }

    // Sets the switch state without notifying the listener
    fun chengeCheckWithoutChange(value: Boolean = false) {
        checked = value
        // The switch itself is only updated while the widget's holder is still bound to it.
        lastHolder?.takeIf { it.itemView.getTag(R.id.switchFilter) === this }?.itemView?.switchFilter?.apply {
            setOnCheckedChangeListener(null)
            isChecked = value
            // This replaces the listener set in bind, so the two must stay identical.
            setOnCheckedChangeListener { buttonView, isChecked ->
                checked = isChecked
                onCheckedChanges?.invoke(buttonView, isChecked)
            }
        }
    }
}
