/*
 * Collects a star rating and an optional text from the user. bind remembers the holder, adds a
 * listener that raises any rating below 1 back to 1, and shows or hides the text input from
 * showTextInput. getRating and getDescription read the current values from the views of the last
 * bound holder.
 */
package cz.jalmevel.cityguide.widget

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class RatingEditWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        lastHolder = holder
        lastHolder?.itemView?.findViewById<SimpleRatingBar>(R.id.ratingBar)?.apply {
            // Keep at least one star selected
            onRatingBarChangeListener = SimpleRatingBar.OnRatingBarChangeListener { ratingBar, rating, fromUser ->
                if (rating < 1) {
                    ratingBar.rating = 1f
                }
            }
        }
        holder.itemView.findViewById<TextInputLayout>(R.id.textTextInputLayout).visible(showTextInput)
    }

    override val viewLayoutId = R.layout.widget_rating_edit

    var lastHolder: MyDynamicWidget.DynamicViewHolder? = null
    /**
     * Only read in bind, so it must be set before binding to take effect.
     */
    var showTextInput = true

    fun getRating(): Int?{
        // toInt drops the fraction, so 3.5 stars gives 3; returns null before any bind.
        return lastHolder?.itemView?.findViewById<SimpleRatingBar>(R.id.ratingBar)?.rating?.toInt()
    }

    fun getDescription(): String{
        // toString is called on a nullable value, so with no bound view the result is the text
        // "null" rather than null.
        return lastHolder?.itemView?.findViewById<TextInputEditText>(R.id.textInputEditText)?.text.toString()
    }
}
