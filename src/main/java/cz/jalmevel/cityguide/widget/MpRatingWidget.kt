/*
 * Shows a star rating with its vote count and a "no rating" notice. bind hides the progress frame,
 * then either draws the stored rating and count with refreshView or, when either is missing, calls
 * getRating. Tapping the refresh layout calls getRating again with the same holder. The last bound
 * holder is kept so that reload can run getRating later.
 */
package cz.jalmevel.cityguide.widget

import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class MpRatingWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    @LayoutRes
    override val viewLayoutId = R.layout.widget_rating

    var guid: String? = null
    var rating: Float? = null
    var count: Int? = null

    /**
     * Holds the most recent holder passed to bind; it stays null until the first bind, so reload
     * does nothing before then.
     */
    var lastHolder: MyDynamicWidget.DynamicViewHolder? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        lastHolder = holder

        holder.itemView.apply {
            findViewById<LinearLayout>(R.id.progressBarFrameLayout)?.visible(false)
        }

        // Both values must be present to draw directly; with one of them null, getRating runs
        // instead.
        if (rating != null && count != null) {
            holder.itemView.apply {
                findViewById<LinearLayout>(R.id.progressBarFrameLayout)?.visible(false)
            }

            refreshView(holder)
        } else {
            getRating(holder)
        }

        holder.itemView.findViewById<LinearLayout>(R.id.refreshLayout).setOnClickListener {
            getRating(holder)
        }
    }

    fun reload() {
        lastHolder?.let { getRating(it) }
    }

    fun getRating(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.itemView.apply {
            guid?.let { guid ->

            }
        }
    }

    /**
     * Nulls show as a zero rating and "0x". Example: rating 4.5 and count 0 show the notice and
     * hide the rating layout; rating null and count null hide the notice, because null != 0f is
     * true and null == 0 is false, and show the refresh layout.
     */
    fun refreshView(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.itemView.apply {
            findViewById<SimpleRatingBar>(R.id.ratingBar)?.rating = rating ?: 0f
            findViewById<TextView>(R.id.countTextView)?.apply {
                text = "${count ?: 0}x"
            }
            // A rating of exactly 0f always shows the notice; any other rating shows it only when
            // count is 0.
            findViewById<TextView>(R.id.noRatinTextWidget)?.visible(if (rating != 0f) {
                count == 0
            } else {
                true
            })
            findViewById<LinearLayout>(R.id.refreshLayout)?.visible(rating == null || count == null)
            findViewById<LinearLayout>(R.id.ratingLayout)?.visible(rating != null && count != null && rating != 0f && count != 0)
        }
    }
}
