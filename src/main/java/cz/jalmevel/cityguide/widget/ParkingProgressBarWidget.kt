/*
 * Shows parking occupancy as a caption over a progress bar, styled as "full" only when value
 * equals fullValue and as "free" otherwise. bind sets the bar's max and a progress raised to at
 * least 11 % of max. It then waits for one layout pass to learn the bar's width and may raise the
 * progress again so a small nonzero value still fills 40 dp, or fill the bar completely when value
 * is 0.
 */
package cz.jalmevel.cityguide.widget

import android.view.ViewTreeObserver
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import kotlinx.android.synthetic.main.widget_parking_progress_bar.view.*

class ParkingProgressBarWidget: MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId : Int
        get() = R.layout.widget_parking_progress_bar
    var max: Int = 100
    var progress: Int = 0
    var fullValue: Int = 0
    var value: Int = 0
    var postfixText: String = "volno"
    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        with(holder.itemView){
            // Any value other than fullValue, higher or lower, gets the free drawable, black text
            // and the "value z max postfixText" caption.
            if(value != fullValue) {
                textView.text = "${value} z ${max} ${postfixText}"
                progressBar.setProgressDrawable(
                    getETDrawable(
                        appContext,
                        R.drawable.parking_progress_bar_free
                    )
                )
                textView.setTextColor(
                    getETColor(
                        appContext,
                        R.color.black
                    )
                )
            } else {
                textView.text = "plno"
                textView.setTextColor(
                    getETColor(
                        appContext,
                        R.color.white
                    )
                )


                progressBar.setProgressDrawable(
                    getETDrawable(
                        appContext,
                        R.drawable.parking_progress_bar_full
                    )
                )
            }
            progressBar.max = max
            // keep at least 11 % of the bar filled
            val correctProgress = max / 100f * 11
            // Example: max 100 gives a floor of 11.0, so progress 5 shows as 11 and 30 stays 30;
            // with max 50 the floor 5.5 is truncated to 5.
            progressBar.progress = if(correctProgress > progress) { correctProgress.toInt()} else {progress}

            val vto = progressBar.viewTreeObserver
            if (vto.isAlive) {
                vto.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Removed first so the adjustment runs only once, on the first layout
                        // after this bind.
                        progressBar.viewTreeObserver.removeOnGlobalLayoutListener(this)

                        // progress matching 40 dp of the measured bar width
                        val requiredProgress = 40f.dp / progressBar.width * max

                        // This compares value, not progress. Example: if 40 dp is 120 px on a 600
                        // px bar with max 100, requiredProgress is 20, so value 3 shows 20. Value
                        // 0 fills the bar, and values at or above 20 keep the progress set above.
                        if(value < requiredProgress && value != 0){
                            progressBar.progress = requiredProgress.toInt()
                        } else if(value == 0){
                            progressBar.progress = max
                        }


                    }

                })
            }


        }

    }
}
