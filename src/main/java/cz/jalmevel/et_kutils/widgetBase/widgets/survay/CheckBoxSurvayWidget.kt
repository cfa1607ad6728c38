/*
 * Shows a survey question as a collapsible list of check boxes, one per entry in the element's
 * choices. The base bind fills the title first. The list is then rebuilt and shown or hidden from
 * the widget's expanded flag. A tap on the title row flips that flag and calls expand or collapse
 * on the list.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets.survay

import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.collapse
import cz.jalmevel.et_kutils.expand
import kotlinx.android.synthetic.main.widget_checkbox_survay.view.*

class CheckBoxSurvayWidget(index: Int): SurvayBaseWidget(index) {
    @LayoutRes
    override val viewLayoutId: Int = R.layout.widget_checkbox_survay

    override fun bind(holder: DynamicViewHolder) {
        super.bind(holder)

        val itemView = holder.itemView

        // Clears boxes left from an earlier bind of this view, so the choices are not added again
        // on each bind.
        itemView.checkBoxLinearLayout.removeAllViews()
        element?.choices?.forEach { choice ->
            val bParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)

            CheckBox(itemView.checkBoxLinearLayout.context)
                .also { c -> c.layoutParams = bParams
                    c.text = choice }.also { c -> itemView.checkBoxLinearLayout.addView(c) }
        }

        // The expanded state lives on the widget, not the view, so a rebound view shows the state
        // last chosen.
        if (expanded)
            itemView.checkBoxLinearLayout.visibility = View.VISIBLE
        else
            itemView.checkBoxLinearLayout.visibility = View.GONE

        itemView.titleLinearLayout.setOnClickListener {
            expanded = !expanded
            if (expanded) {
                itemView.checkBoxLinearLayout.expand()
            } else {
                itemView.checkBoxLinearLayout.collapse()
            }
        }
    }

    override fun setResult(json: String) {
        TODO("not implemented")
    }
}
