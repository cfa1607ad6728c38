/*
 * Shows the average rating and the number of ratings for the item named by guid. bind fetches when
 * either value is missing and otherwise redraws from the cached values; a click on the refresh
 * layout fetches again. getRating asks RatingRepository, shows the progress layout while the
 * status is LOADING, then stores avgRating and count and calls refreshView. refreshView picks one
 * of three states: the refresh layout when either value is null, the no-rating text when either is
 * zero, and the rating layout otherwise.
 */
package cz.jalmevel.cityguide.widget

import android.widget.LinearLayout
import android.widget.TextView
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.RatingRepository
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class RatingWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        lastHolder = holder
        // Both values are needed for the rating layout, so one missing value triggers a new fetch.
        if (rating == null || count == null) {
            getRating(holder)
        } else {
            // No load runs on this path, so the progress layout is hidden here.
            holder.itemView.findViewById<LinearLayout>(R.id.progressBarFrameLayout)?.visible(false)
            refreshView(holder)
        }
        holder.itemView.findViewById<LinearLayout>(R.id.refreshLayout).setOnClickListener{
            getRating(holder)
        }
    }

    override val viewLayoutId = R.layout.widget_rating

    var lastHolder: MyDynamicWidget.DynamicViewHolder? = null
    var guid: String? = null
    var rating: Float? = null
    var count: Int? = null

    fun reload(){
        lastHolder?.apply {
            getRating(this)
        }
    }

    fun getRating(holder: MyDynamicWidget.DynamicViewHolder){
        val view = holder.itemView

        guid?.apply {
            val liveData = RatingRepository().rating(this)
            observeOnceWhenFinished(liveData, view.context as MainActivity) { musicList ->
                if (musicList.status == Status.LOADING) {
                    view.findViewById<LinearLayout>(R.id.progressBarFrameLayout)?.visible(true)
                    view.findViewById<LinearLayout>(R.id.refreshLayout)?.visible(false)
                } else {
                    view.findViewById<LinearLayout>(R.id.progressBarFrameLayout).visible(false)
                    // Reached for every status other than LOADING; with null data both values
                    // become null and refreshView shows the refresh layout.
                    rating = musicList.data?.avgRating
                    count = musicList.data?.count
                    refreshView(holder)
                }
            }
        }
    }

    fun refreshView(holder: MyDynamicWidget.DynamicViewHolder){
        val view = holder.itemView
        view.findViewById<SimpleRatingBar>(R.id.ratingBar)?.rating = rating ?: 0f
        // A count of 12 shows "12x", and a null count shows "0x".
        view.findViewById<TextView>(R.id.countTextView)?.text = "${count ?: 0}x"
        // Either zero is enough, so an average of 0f with a count of 3 still shows the no-rating
        // text.
        view.findViewById<TextView>(R.id.noRatinTextWidget)?.visible((rating == 0f) || (count == 0 ))
        view.findViewById<LinearLayout>(R.id.refreshLayout)?.visible((rating == null || count == null))
        // Shown exactly when both values are present and non-zero, for example 4.2 with a count of
        // 5.
        view.findViewById<LinearLayout>(R.id.ratingLayout)?.visible(
                (rating != null && count != null && rating != 0f && count != 0))
    }
}
