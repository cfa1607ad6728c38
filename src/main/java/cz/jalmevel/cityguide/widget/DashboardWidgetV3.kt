/*
 * Binds the third dashboard tile layout. `iconUrl`, `tint` and `bubbleCount` are inherited from
 * `BasicDashboardWidget`, and a new `Icon` is built from the URL and tint on each bind. The colour
 * and bubble handling mirrors `DashboardWidget`. Two ConstraintLayout guidelines then position the
 * bubble using percent values read from `c`.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Guideline
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class DashboardWidgetV3 : BasicDashboardWidget() {

	var backgroundColorHex: String? = null

	override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
		holder.itemView.apply {

			// With no URL the image view keeps whatever drawable it already has.
			if (iconUrl != null) {
				findViewById<AppCompatImageView>(R.id.iconAppCompactImageView).apply {
					this.setImageDrawable(Icon(iconUrl!!, tint).drawable)
				}
			}

			backgroundColorHex?.let {
				this.setBackgroundColor(Color.parseColor(it))
			}

			// Both branches set visibility, so recycled views drop an old bubble.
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

			// The guideline percent is a fraction of the parent's size. For example, 0.75 places
			// the x guideline three quarters of the way across the tile.
			findViewById<Guideline>(R.id.xGuideline).apply {
				setGuidelinePercent(c.bubbleXPercent)
			}

			findViewById<Guideline>(R.id.yGuideline).apply {
				setGuidelinePercent(c.bubbleYPercent)
			}

		}

	}

	@get:LayoutRes
	override val viewLayoutId = R.layout.widget_dashboard3
}
