/*
 * Shows a clickable card with a single line of text. bindDefault paints the background and turns
 * the padding values into card margins, and bind sets the text and the click listener.
 */
package cz.jalmevel.cityguide.widget

import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.cardview.widget.CardView
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class MplaRzButtonWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    @LayoutRes
    override val viewLayoutId = R.layout.widget_mpla_rz

    override fun bindDefault(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.itemView.setBackgroundColor(bgColor ?: Defaults.backgroundColor)
        // The card's margins are set only when its layout params are FrameLayout params; otherwise
        // the cast gives null.
        val lp = (holder.itemView.findViewById<CardView>(R.id.cardView).layoutParams as? FrameLayout.LayoutParams)

        lp?.setMargins(
            paddingLeftPx ?: Defaults.paddingLeft, paddingTopPx ?: Defaults.paddingTop,
            paddingRightPx ?: Defaults.paddingRight, paddingBottomPx ?: Defaults.paddingBottom
        )
        holder.itemView.findViewById<CardView>(R.id.cardView).layoutParams = lp
    }

    /**
     * Read on each bind, so a change takes effect only when the holder is bound again.
     */
    var text: String? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.itemView.apply {
            // A null text leaves the text view empty.
            findViewById<TextView>(R.id.textView).text =
                text

            findViewById<CardView>(R.id.cardView).setOnClickListener(onClickListener)
        }
    }
}
