/*
 * Shows a labelled CheckBox row and keeps a reference to the bound CheckBox, so the checked state
 * can be read from the view later.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.widget.CheckBox

import cz.jalmevel.et_kutils.R

class CheckBoxWidget() : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId: Int = R.layout.widget_checkbox

    var label = ""

    var checkBoxHelper: CheckBox? = null

    /**
     * Returns false until the first bind, and afterwards reads the live view.
     */
    fun getChecked(): Boolean {
        return checkBoxHelper?.isChecked ?: false
    }


    override fun bind(holder: DynamicViewHolder) {

        holder.itemView.apply {

            findViewById<CheckBox>(R.id.checkBox).apply {
                text = label

            }
            // Replaced on every bind, so it points to whichever view was bound most recently.
            checkBoxHelper = findViewById(R.id.checkBox)

        }
    }
}
