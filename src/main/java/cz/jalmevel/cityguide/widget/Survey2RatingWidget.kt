/*
 * Shows an adjustable star rating bar and reports changes made by the user. bind copies the
 * widget's fields onto the RatingBar and shows the stats line. It then attaches a listener that
 * stores each new value in rating and forwards it to delegate.
 */
package cz.jalmevel.cityguide.widget

import android.widget.RatingBar
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import kotlinx.android.synthetic.main.widget_survey2_rating.view.*

class Survey2RatingWidget(
		id : String
) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1L, id) {

	override val viewLayoutId: Int = R.layout.widget_survey2_rating
	var rating : Float = 0F
	var stars: Int = 5
	var disabled : Boolean = false
	var stepSize : Float = 1F
	var showStats : Boolean = false
	var statistiticsCount : Int? = null
	var statisticsAverage : Float? = null
	var delegate : IRatingWidgetDelegate? = null

	override fun bind(holder: DynamicViewHolder) {
		val view = holder.itemView
		view.ratingBar?.numStars = stars

		view.ratingBar?.setIsIndicator(disabled)
		if(statisticsAverage != null && statistiticsCount != null){
			view.countTextView?.text = "Průměrné hodnocení: $statisticsAverage ($statistiticsCount hlasů)"
		}
		view.countTextView.visible(showStats)
		// The listener is cleared before rating is assigned, so a listener left on a reused view
		// is not fired by this programmatic update and does not overwrite rating or notify the
		// delegate.
		view.ratingBar?.onRatingBarChangeListener = null
		view.ratingBar.rating  = rating

		view.ratingBar?.stepSize = stepSize
		view.ratingBar?.onRatingBarChangeListener = object : RatingBar.OnRatingBarChangeListener{
			override fun onRatingChanged(rBar: RatingBar?, value: Float, p2: Boolean) {
				this@Survey2RatingWidget.rating = value
				delegate?.changed(value)
			}

		}
	}
}
