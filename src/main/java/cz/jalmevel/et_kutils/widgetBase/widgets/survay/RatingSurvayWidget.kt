/*
 * Shows a survey question as a collapsible rating bar whose value is kept in ratingVal on the
 * widget, not in the view. Each bind restores that value to the bar and records user changes back
 * into it. It also wires the title row to toggle the expanded flag and call expand or collapse on
 * the bar.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets.survay

import android.view.View
import androidx.annotation.LayoutRes
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.collapse
import cz.jalmevel.et_kutils.expand
import kotlinx.android.synthetic.main.widget_rating_survay.view.*

class RatingSurvayWidget(index: Int) : SurvayBaseWidget(index) {
    @LayoutRes
    override val viewLayoutId: Int = R.layout.widget_rating_survay
    // Starts at 0 and keeps the rating across rebinds of the view.
    var ratingVal: Float = 0f

    override fun bind(holder: DynamicViewHolder) {
        super.bind(holder)

        val itemView = holder.itemView

        if (expanded)
            itemView.ratingBar.visibility = View.VISIBLE
        else
            itemView.ratingBar.visibility = View.GONE

        // Detaching the old listener first stops the restore on the next line from being reported
        // to a listener set by an earlier bind.
        itemView.ratingBar.setOnRatingBarChangeListener(null)
        itemView.ratingBar.rating = ratingVal
        itemView.ratingBar.setOnRatingBarChangeListener(object:SimpleRatingBar.OnRatingBarChangeListener {
            override fun onRatingChanged(simpleRatingBar: SimpleRatingBar?, rating: Float, fromUser: Boolean) {
                ratingVal = rating
            }
        })

        itemView.titleLinearLayout.setOnClickListener {
            expanded = !expanded
            if (expanded) {
                itemView.ratingBar.expand()
            } else {
                itemView.ratingBar.collapse()
            }
        }
    }

    override fun setResult(json: String) {
        TODO("not implemented")
    }
}
