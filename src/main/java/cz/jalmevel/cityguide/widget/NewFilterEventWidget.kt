/*
 * Shows a filter as a titled card with a cancel icon. bindDefault sets the background, the inner
 * padding and the card's click listener, and on API 23 and above a touch-feedback foreground. bind
 * sets the title and the card's accessibility description, and can rescale the title text. The
 * widget is built with the numeric id -1L and is identified by idStr.
 */
package cz.jalmevel.cityguide.widget

import android.os.Build
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.getRC
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.pxToDp
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class NewFilterEventWidget(idStr: String) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1L, idStr) {

    @LayoutRes
    override val viewLayoutId = R.layout.widget_new_filter_event

    /**
     * Keeps this item out of accessibility list counts.
     */
    override val accessibilityListCountable = false

    var title: String? = null

    override fun bindDefault(holder: DynamicViewHolder) {
        holder.itemView.setBackgroundColor(bgColor ?: Defaults.backgroundColor)
        // Unlike the card widgets above, this one pads the item view itself rather than setting
        // card margins.
        holder.itemView.setPadding(paddingLeftPx ?: Defaults.paddingLeft, paddingTopPx ?: Defaults.paddingTop,
            paddingRightPx ?: Defaults.paddingRight, paddingBottomPx ?: Defaults.paddingBottom)
        holder.itemView.findViewById<CardView>(R.id.cardView).setOnClickListener(onClickListener)
        // CardView.foreground needs API 23; on older versions no touch feedback is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (onClickListener != null) {
                val outValue = TypedValue()
                // Resolves the theme's selectableItemBackground so a clickable card gets the
                // standard pressed feedback; without a listener the foreground is cleared.
                holder.itemView.findViewById<CardView>(R.id.cardView).context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)

                holder.itemView.findViewById<CardView>(R.id.cardView).foreground =
                    ContextCompat.getDrawable(holder.itemView.context, outValue.resourceId)
            } else {
                holder.itemView.findViewById<CardView>(R.id.cardView).foreground = null
            }
        }
        // The cancel icon is hidden from accessibility services, so the card's own description is
        // read instead.
        holder.itemView.findViewById<ImageView>(R.id.cancelButton).importantForAccessibility =
            View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    override fun bind(holder: DynamicViewHolder) {
        holder.itemView.findViewById<TextView>(R.id.titleTextView).text =
            title

        holder.itemView.findViewById<CardView>(R.id.cardView).contentDescription =
            accessibilityContentDescription

        // The dimension comes back in pixels and is converted with pxToDp, then applied in sp
        // units, so the system font-size setting scales the title.
        if (getRC().hasScalableFont) {
            holder.itemView.findViewById<TextView>(R.id.titleTextView).run {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, getAppContext().resources.getDimension(R.dimen.text_normal).pxToDp)
            }
        }
    }
}
