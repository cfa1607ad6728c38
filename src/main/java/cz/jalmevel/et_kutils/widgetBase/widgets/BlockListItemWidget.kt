/*
 * Adds a styled prefix label in front of the text that TextWidgetWithChromeTab handles, with HTML
 * handling forced on through forceHtml. bind runs the parent's bind first and then sets the prefix
 * view's font, right padding, colour and text.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getETColor

class BlockListItemWidget : TextWidgetWithChromeTab(){

    override var forceHtml: Boolean = true
    @FontRes var prefixFontRes: Int? = null
    @ColorRes var prefixColorRes: Int? = null
    var prefixColor: Int? = null
    var prefixText: String? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        super.bind(holder)
        val itemView = holder.itemView

        // The font changes only when a resource is given. Otherwise the view keeps the typeface it
        // already has.
        if(prefixFontRes != null){
            itemView.findViewById<TextView>(R.id.prefixTextView).apply{
                typeface = ResourcesCompat.getFont(itemView.context, prefixFontRes!!)
            }
        }
        itemView.findViewById<TextView>(R.id.prefixTextView).apply{
            setPadding(0,0,16.dp,0)
        }


        prefixColorRes?.also { prefixColorRes ->
            itemView.findViewById<TextView>(R.id.prefixTextView)
                .setTextColor(getAppContext().getETColor(prefixColorRes))
        }
        // This runs after prefixColorRes, so a raw colour wins when both are set.
        prefixColor?.also { itemView.findViewById<TextView>(R.id.prefixTextView).setTextColor(it) }
        itemView.findViewById<TextView>(R.id.prefixTextView).apply {
            // A null prefixText clears the label.
            text = prefixText
        }
    }
}
