/*
 * Renders one price-list entry as a card with its label, its day and time range, and its price.
 * bindDefault sets the background and applies the widget's padding values as the card's outer
 * margins. bind then fills the texts from priceListItem and attaches the widget's click listener
 * to the card.
 */
package cz.jalmevel.cityguide.widget

import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.google.android.material.card.MaterialCardView
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.MplaItem
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.isTommorow
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import unnamed.isToday

class MplaPriceWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    @LayoutRes
    override val viewLayoutId = R.layout.widget_mpla_price

    var priceListItem: MplaItem? = null

    override fun bindDefault(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.itemView.setBackgroundColor(bgColor ?: Defaults.backgroundColor)
        // The margins are applied only when the card sits in a FrameLayout; the safe cast yields
        // null for any other parent type.
        val lp = (holder.itemView.findViewById<MaterialCardView>(R.id.cardView).layoutParams as? FrameLayout.LayoutParams)

        lp?.setMargins(
            paddingLeftPx ?: Defaults.paddingLeft, paddingTopPx ?: Defaults.paddingTop,
            paddingRightPx ?: Defaults.paddingRight, paddingBottomPx ?: Defaults.paddingBottom
        )
        holder.itemView.findViewById<MaterialCardView>(R.id.cardView).layoutParams = lp
    }

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.itemView.apply {
            findViewById<MaterialCardView>(R.id.cardView).setOnClickListener(onClickListener)
            findViewById<TextView>(R.id.timeTextView).text =
                priceListItem?.label

            // The day prefix is the today word, the tomorrow word, or the full weekday name from
            // the "EEEE" pattern, followed by the from and to times. A null item or null times
            // appear as the text "null", because Kotlin string templates print null that way.
            findViewById<TextView>(R.id.timeRangeTextView).text =
                "${priceListItem?.from?.let {
                when {
                    it.isToday() -> "Dnes"
                    it.isTommorow() -> "Zítra"
                    else -> it.toString("EEEE")
                }
            }} ${priceListItem?.from?.toString(FormatterUtils.FMT_HH_MM)}-${priceListItem?.to?.toString(FormatterUtils.FMT_HH_MM)}"

            // Price and currency are joined with one space, and each prints "null" when absent.
            findViewById<TextView>(R.id.priceTextView).text =
                "${priceListItem?.price} ${priceListItem?.currency}"
        }
    }
}
