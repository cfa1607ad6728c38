/*
 * Binds a dashboard tile with an optional icon, an optional background colour and a count bubble.
 * Null icon or colour leaves the view as it is. The bubble's visibility is set on every bind, so a
 * recycled view never keeps a stale bubble.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class DashboardWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

	var icon: Icon? = null
	/**
	 * Parsed with `Color.parseColor`, e.g. "#FF0000" or "#80FF0000". A malformed string makes that
	 * call throw.
	 */
	var backgroundColorHex: String? = null
	var bubbleCount: Int? = null

	override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
		holder.itemView.apply {
			icon?.let {
				findViewById<AppCompatImageView>(R.id.iconAppCompactImageView).apply {
					this.setImageDrawable(it.drawable)
				}
			}

			backgroundColorHex?.let {
				this.setBackgroundColor(Color.parseColor(it))
			}

			// A count of 0 still shows the bubble with "0". Only null hides it.
			if (bubbleCount != null) {
				findViewById<CardView>(R.id.bubbleCardView).apply {
					visibility = View.VISIBLE
				}

				findViewById<TextView>(R.id.bubbleTextView).apply {
					this.text = bubbleCount.toString()
				}
			} else {
				findViewById<CardView>(R.id.bubbleCardView).apply {
					visibility = View.GONE
				}
			}


		}
	}

	@get:LayoutRes
	override val viewLayoutId = R.layout.widget_dashboard
}
