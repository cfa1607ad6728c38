/*
 * Binds one dashboard tile into its view holder: the icon, an optional root background colour, a
 * count bubble, the title and a rounded tile background. The title size is derived from the tile
 * width. The bubble is placed by two guidelines whose percentages are read from c. The rounded
 * shape is wrapped in a ripple only when onClickListener is set. Fields such as iconUrl,
 * bubbleCount and backgroundColorHex are read during bind, so they must be set before it runs.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.utils.Floats
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.DrawableUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

public class DashboardWidgetV4 : BasicDashboardWidget() {
    override val viewLayoutId = R.layout.widget_dashboard4
    /**
     * Parsed with Color.parseColor on every bind. Null leaves the root background unchanged, and
     * an unparsable string throws IllegalArgumentException.
     */
    var backgroundColorHex: String? = null

    public override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val root = holder.itemView
        iconUrl?.let {
            root.findViewById<AppCompatImageView>(R.id.iconAppCompactImageView).setImageDrawable(Icon(it, tint).drawable)
        }
        backgroundColorHex?.let {
            root.setBackgroundColor(Color.parseColor(it))
        }

        // Zero is treated like null, so no bubble ever shows 0. Both branches set visibility, so a
        // reused view never keeps an old bubble.
        if (bubbleCount != null && bubbleCount != 0) {
            root.findViewById<CardView>(R.id.bubbleCardView).visibility = View.VISIBLE
            root.findViewById<TextView>(R.id.bubbleTextView).text = bubbleCount.toString()
        } else {
            root.findViewById<CardView>(R.id.bubbleCardView).visibility = View.GONE
        }

        // Text size follows the tile width minus the container's horizontal margins
        val res = ((root.findViewById<ConstraintLayout>(R.id.containerCoordinatorLayout).layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0) + ((root.findViewById<ConstraintLayout>(R.id.containerCoordinatorLayout).layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0)
        // Example: margins of 8px each and a computedWidth of 200px leave 184px, which is 92dp at
        // density 2 and is then multiplied by text_tile_constant.
        val s = Floats.get(R.dimen.text_tile_constant) * (DisplayUtils.pxToDp(computedWidth - res))

        root.findViewById<TextView>(R.id.textView).apply {
            text = section.title
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, s)
            setLineSpacing(0f, 1.16f)
            setTextColor(
                cz.jalmevel.et_kutils.getThemeColor(
                    cz.jalmevel.et_kutils.appContext,
                    R.attr.tileTextColor
                )
            )
        }
        val shape: GradientDrawable = GradientDrawable()
        shape.cornerRadius = 16f.getDp()
        shape.setColor(cz.jalmevel.et_kutils.getThemeColor(cz.jalmevel.et_kutils.appContext, R.attr.tileBackgroundColor))

        onClickListener?.let {
            root.findViewById<View>(R.id.backgroundView).background = DrawableUtils.getRippleDrawable(
                getETColor(appContext, cz.jalmevel.et_kutils.R.color.ripple), shape
            )
            // View.foreground is only available from API 23; clearing it leaves the ripple on
            // backgroundView to show presses.
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                holder.itemView.foreground = null
            }
        } ?: run {
            root.findViewById<View>(R.id.backgroundView).background = shape
        }
        root.findViewById<Guideline>(R.id.xGuideline).setGuidelinePercent(c.bubbleXPercent)
        root.findViewById<Guideline>(R.id.yGuideline).setGuidelinePercent(c.bubbleYPercent)
    }
}
