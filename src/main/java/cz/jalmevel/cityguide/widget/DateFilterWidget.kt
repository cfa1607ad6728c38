/*
 * Date filter chip that shows a label, a date text and a cancel icon, with click listeners for the
 * chip and for cancel. Colours and the cancel icon's visibility depend on selected. bind remembers
 * its holder, so callers can change the properties and then call update() to redraw. Before the
 * first bind, update() does nothing.
 */
package cz.jalmevel.cityguide.widget

import android.view.View

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

import kotlinx.android.synthetic.main.widget_date_filter.view.*

class DateFilterWidget : MyNoIdDynamicWidget<DynamicViewHolder>() {

    override val viewLayoutId = R.layout.widget_date_filter

    var selected = false

    // Holds the most recently bound holder, which update() rebinds with the current property
    // values.
    var lastHolder: DynamicViewHolder? = null

    fun update() {
        lastHolder?.let {
            bind(it)
        }
    }

    var from = "od:"
    var text = "Zvolte datum"

    var onClick: View.OnClickListener? = null
    var onCancelClick: View.OnClickListener? = null

    // activatedTextColor and deactivatedBg are colour resource ids resolved at bind time.
    // activatedBg and deactivatedTextColor are already colour values.
    var activatedTextColor = R.color.white
    var activatedBg = getThemeColor(appContext, R.attr.primaryEtColor)

    var deactivatedTextColor = getThemeColor(appContext, R.attr.primaryEtColor)
    var deactivatedBg = R.color.white

    override fun bind(holder: DynamicViewHolder) {

        lastHolder = holder

        holder.itemView.textFrom.text = from
        holder.itemView.textDate.text = text

        // Listeners are reassigned on every bind, so one set to null here clears the earlier one.
        holder.itemView.container.setOnClickListener(onClick)
        holder.itemView.imgCancel.setOnClickListener(onCancelClick)

        // The cancel icon is always tinted with deactivatedTextColor, whichever state is shown.
        holder.itemView.imgCancel?.setImageDrawable(appContext.getETDrawable(R.drawable.ic_cancel, deactivatedTextColor))

        // The cancel icon is visible only while selected, so clearing is offered only for an
        // active filter.
        if (selected) {
            holder.itemView.container.setBackgroundColor(activatedBg)
            holder.itemView.textFrom.setTextColor(appContext.getETColor(activatedTextColor))
            holder.itemView.textDate.setTextColor(appContext.getETColor(activatedTextColor))
            holder.itemView.imgCancel.visible(true)
        } else {
            holder.itemView.container.setBackgroundColor(appContext.getETColor(deactivatedBg))
            holder.itemView.textFrom.setTextColor(deactivatedTextColor)
            holder.itemView.textDate.setTextColor(deactivatedTextColor)
            holder.itemView.imgCancel.visible(false)
        }

    }
}
