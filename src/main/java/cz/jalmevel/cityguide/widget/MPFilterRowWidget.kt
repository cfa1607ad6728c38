/*
 * Renders one filter row in a dynamic list: an optional icon, a label with an optional alert, and
 * a switch whose state is kept in the widget's checked field rather than in the view. bind copies
 * the fields into the holder, keeps the holder, tags its root view with this widget, and has both
 * the row tap and the switch update checked and call onCheckedChanges. switchFromParent sets the
 * state from outside.
 */
package cz.jalmevel.cityguide.widget

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.widget.CompoundButton
import android.widget.LinearLayout

import androidx.core.text.color
import androidx.core.text.scale
import androidx.core.text.superscript
import androidx.core.widget.ImageViewCompat

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.utils.tint
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

import kotlinx.android.synthetic.main.widget_filter_row.view.*

class MPFilterRowWidget(idStr: String) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1L, idStr) {
    override val viewLayoutId: Int = R.layout.widget_filter_row

    var text: String = ""
    var alertText: String = ""
    var checked: Boolean = false
    var icon: Icon? = null
    var tintColor: Int = Color.parseColor("#99b6245c")
    var backgroundColor: Int = appContext.getETColor(R.color.white)
    var textColor: Int = appContext.getETColor(R.color.black)
    var onCheckedChanges: ((CompoundButton, Boolean) -> Unit)? = null

    // Holder from the latest bind. The list may have reused it for another row since, so it is
    // compared with the view tag before use.
    var lastHolder: MyDynamicWidget.DynamicViewHolder? = null

    override fun bind(holder: DynamicViewHolder) {
        lastHolder = holder
        // Tags the root view with this widget so that switchFromParent can tell whether the holder
        // still shows this row.
        holder.itemView.setTag(R.id.switchFilter, this)
        super.bindDefault(holder)

        holder.itemView.findViewById<LinearLayout>(R.id.container)?.setBackgroundColor(backgroundColor)
        ImageViewCompat.setImageTintList(holder.itemView.imageIcon, ColorStateList.valueOf(tintColor))
        if (!c.hideFilterImage && icon != null) {
            holder.itemView.imageIcon.setImageDrawable(icon!!.drawable)
            holder.itemView.imageIcon.visible(true)
        } else {
            holder.itemView.imageIcon.visible(false)
        }

        // The alert text is appended as a small green superscript after the row text
        holder.itemView.textRow.text = if (alertText.isBlank()) {
            text
        } else {
            SpannableStringBuilder(text).color(Color.parseColor("#77B265")) {
                superscript {
                    scale(0.75f) {
                        append("\u00a0" + alertText)
                    }
                }
            }
        }
        holder.itemView.textRow.setTextColor(textColor)
        // Setting the switch here fires switchListener, so a row tap reaches onCheckedChanges by
        // the same path as a direct toggle of the switch.
        holder.itemView.container.setOnClickListener {
            checked = !checked
            holder.itemView.switchFilter.isChecked = checked
        }
        // The listener is removed while the saved state is restored, so a bind never reports a
        // change to onCheckedChanges. It is attached again afterwards.
        holder.itemView.switchFilter.setOnCheckedChangeListener(null)
        holder.itemView.switchFilter.isChecked = checked
        holder.itemView.switchFilter.setOnCheckedChangeListener(switchListener())

        holder.itemView.switchFilter.tint(tintColor)
    }

    override fun getHash(): String {
        // Both the label and the state are in the hash, so changing either gives a new value. For
        // example, id "parks" with text "Museums" and checked true gives "parks_Museums_true".
        return idString + "_" + text + "_" + checked
    }

    private fun switchListener() = CompoundButton.OnCheckedChangeListener { button, isChecked ->
        checked = isChecked
        onCheckedChanges?.invoke(button, isChecked)
    }

    // A null value changes nothing. Otherwise checked is stored even when no bound holder matches,
    // so the next bind shows it, and onCheckedChanges is not called.
    fun switchFromParent(value: Boolean? = null) {
        if (value != null) {
            this.checked = value
            // A holder that the list has since bound to another row is left alone.
            val lastHolder = lastHolder?.takeIf { it.itemView.getTag(R.id.switchFilter) === this }

            lastHolder?.itemView?.switchFilter?.setOnCheckedChangeListener(null)

            lastHolder?.itemView?.switchFilter?.isChecked = value

            lastHolder?.itemView?.switchFilter?.setOnCheckedChangeListener(switchListener())

        }

    }
}
