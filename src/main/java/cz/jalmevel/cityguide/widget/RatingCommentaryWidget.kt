/*
 * Shows the list of rating comments for the item named by guid, fetching it on the first bind and
 * redrawing from the cached list on later binds. bind stores the holder so reaload can fetch again
 * later. getRatingCommentary loads through RatingRepository, shows the progress layout while the
 * status is LOADING, then stores the result in commentaryList and calls refreshView. refreshView
 * rebuilds the content layout with one inflated row per comment. A null list shows the refresh
 * layout, whose click starts another fetch, and an empty list shows the no-rating text.
 */
package cz.jalmevel.cityguide.widget

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.RatingComment
import cz.jalmevel.cityguide.preparator.RatingRepository
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class RatingCommentaryWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        lastHolder = holder
        // A null list means nothing has been loaded or the last load gave no data, so fetch;
        // otherwise redraw from the cached list with no repository call.
        if (commentaryList == null) {
            getRatingCommentary(holder)
        } else {
            refreshView(holder)
        }
    }

    override val viewLayoutId = R.layout.widget_commentary_rating

    /**
     * Holder from the latest bind; reaload does nothing until a bind has stored one.
     */
    var lastHolder: MyDynamicWidget.DynamicViewHolder? = null
    /**
     * Passed to RatingRepository; while it is null, getRatingCommentary does nothing at all.
     */
    var guid: String? = null
    var commentaryList: List<RatingComment>? = null




    fun getRatingCommentary(holder: MyDynamicWidget.DynamicViewHolder){
        val view = holder.itemView
        guid?.apply {
            val liveData = RatingRepository().ratingComments(this)
            // The view's context is cast to MainActivity, so this widget must be shown inside that
            // activity.
            observeOnceWhenFinished(liveData, view.context as MainActivity) { musicList ->
                if (musicList.status == Status.LOADING) {
                    view.findViewById<LinearLayout>(R.id.progressBarFrameLayout)?.visible(true)
                    view.findViewById<LinearLayout>(R.id.contentLinearLayout)?.visible(false)
                    view.findViewById<LinearLayout>(R.id.refreshLayout)?.visible(false)
                } else {
                    view.findViewById<LinearLayout>(R.id.progressBarFrameLayout)?.visible(false)
                    // Every status other than LOADING lands here; the data may be null, which
                    // refreshView turns into the refresh layout.
                    commentaryList = musicList.data
                    refreshView(holder)
                }
            }
            view.findViewById<LinearLayout>(R.id.refreshLayout).setOnClickListener{
                getRatingCommentary(holder)
            }
        }
    }

    fun reaload(){
        lastHolder?.apply {
            getRatingCommentary(this)
        }
    }

    fun refreshView(holder: MyDynamicWidget.DynamicViewHolder) {

        val view = holder.itemView
        view.findViewById<LinearLayout>(R.id.contentLinearLayout)?.visible(commentaryList != null)
        view.findViewById<LinearLayout>(R.id.refreshLayout)?.visible(commentaryList == null)
        // Only a non-null empty list shows the text, since a null list gives null, which is not
        // equal to 0.
        view.findViewById<TextView>(R.id.noRatingTextView).visible(commentaryList?.size == 0)
        // Old rows are removed first so that redrawing on each bind does not add the same comments
        // twice.
        view.findViewById<LinearLayout>(R.id.contentLinearLayout)?.removeAllViews()
        commentaryList?.forEach {
            val inflater = appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                    as LayoutInflater?
            val viewLayout = inflater?.inflate(R.layout.layout_rating_comment, null)
            viewLayout?.findViewById<TextView>(R.id.descriptionTextView)?.text = it.description
            // A missing rating is drawn as zero stars, while for example 4 becomes 4f.
            viewLayout?.findViewById<SimpleRatingBar>(R.id.ratingBar)?.rating = it.rating?.toFloat() ?: 0f
            viewLayout?.findViewById<TextView>(R.id.dateTexView)?.text = it.createdAtText
            view.findViewById<LinearLayout>(R.id.contentLinearLayout)?.addView(viewLayout)
        }
    }
}
