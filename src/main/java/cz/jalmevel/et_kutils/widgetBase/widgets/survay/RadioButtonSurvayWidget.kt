/*
 * Shows a survey question as a collapsible radio group with one button per choice of the element.
 * After the base bind fills the title, the group is emptied and refilled, then shown or hidden
 * from the expanded flag. The title row's click handler toggles that flag and calls expand or
 * collapse on the group.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets.survay

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.annotation.LayoutRes
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.collapse
import cz.jalmevel.et_kutils.expand
import kotlinx.android.synthetic.main.widget_radio_button_survay.view.*

class RadioButtonSurvayWidget(index: Int) : SurvayBaseWidget(index) {
    @LayoutRes
    override val viewLayoutId: Int = R.layout.widget_radio_button_survay

    override fun bind(holder: DynamicViewHolder) {
        super.bind(holder)

        val itemView = holder.itemView
        // Empties the group first so repeated binds of the same view do not stack duplicate
        // buttons.
        itemView.radioGroup.removeAllViews()

        // With a null element or null choices nothing is added and the group stays empty.
        element?.choices?.forEach { choice ->
            val radioButtonParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            RadioButton(itemView.radioGroup.context).also { r ->
                r.layoutParams = radioButtonParams
                r.text = choice
            }.also { r ->
                itemView.radioGroup.addView(r)
            }
        }

        if (expanded)
            itemView.radioGroup.visibility = View.VISIBLE
        else
            itemView.radioGroup.visibility = View.GONE

        itemView.titleLinearLayout.setOnClickListener {
            expanded = !expanded
            if (expanded) {
                itemView.radioGroup.expand()
            } else {
                itemView.radioGroup.collapse()
            }
        }
    }

    override fun setResult(json: String) {
        TODO("not implemented")
    }
}
