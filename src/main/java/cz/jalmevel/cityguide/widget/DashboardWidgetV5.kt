/*
 * Binds a bitmap-backed dashboard tile: the icon, a title sized from the tile width, a count
 * bubble and a background image. The background is backgroundBitmap or, failing that, the RC_UI
 * tile icon, optionally given a shadow. It is drawn on imageTileBg, inside a ripple when
 * onClickListener is set. Bubble placement comes from two guideline percentages read from c, and
 * the widget's fields must be set before bind runs.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.graphics.drawable.toBitmap
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.RC_UI
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.utils.Floats
import cz.jalmevel.et_kutils.BitmapUtils
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.DrawableUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

public class DashboardWidgetV5 : BasicDashboardWidget() {
    override val viewLayoutId = R.layout.widget_dashboard6

    public override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val root = holder.itemView
        iconUrl?.let {
            root.findViewById<AppCompatImageView>(R.id.iconAppCompactImageView).setImageDrawable(Icon(it, tint).drawable)
        }

        // Text size follows the tile width minus the container's horizontal margins
        val res = ((root.findViewById<ConstraintLayout>(R.id.containerCoordinatorLayout).layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0) + ((root.findViewById<ConstraintLayout>(R.id.containerCoordinatorLayout).layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0)
        // For example, margins of 8px each on a 200px computedWidth leave 184px, which is 92dp at
        // density 2 and is then multiplied by text_tile_constant.
        val s = Floats.get(R.dimen.text_tile_constant) * (DisplayUtils.pxToDp(computedWidth - res))
        root.findViewById<TextView>(R.id.textView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, s)
        root.findViewById<TextView>(R.id.textView).apply {
            text = section.title
        }
        root.findViewById<TextView>(R.id.textView).apply {
            // colorFromRGB can return null, and only then does the theme's tileTextColor attribute
            // apply.
            setTextColor( ColorsUtils.colorFromRGB("000000") ?: cz.jalmevel.et_kutils.getThemeColor(
                cz.jalmevel.et_kutils.appContext, R.attr.tileTextColor) )
        }
        // backgroundBitmap wins when set; otherwise the tile icon drawable is rasterised by
        // toBitmap at its intrinsic size.
        var b = backgroundBitmap ?: RC_UI.tileIcon.drawable.toBitmap()
        // A shadow size of zero or below skips doShadow; otherwise its result replaces b for both
        // background branches below.
        if (c.tileBackgroundShadowSize > 0) b = BitmapUtils.doShadow(b, c.tileBackgroundShadowSize)


        root.findViewById<AppCompatImageView>(R.id.imageTileBg).setBackgroundColor(Color.TRANSPARENT)
        root.findViewById<Guideline>(R.id.xGuideline).setGuidelinePercent(c.bubbleXPercent)
        root.findViewById<Guideline>(R.id.yGuideline).setGuidelinePercent(c.bubbleYPercent)

        // Zero counts hide the bubble just like null. When the bubble is shown, a black oval is
        // built fresh and set as the text background.
        if (bubbleCount != null && bubbleCount != 0) {
            val bgtile = root.findViewById<TextView>(R.id.textBubble)
            bgtile.visibility = View.VISIBLE
            val shape = GradientDrawable()
            shape.shape = GradientDrawable.OVAL
            shape.setColor(Color.BLACK)
            bgtile.background = shape
            bgtile.text = bubbleCount.toString()
        } else {
            root.findViewById<TextView>(R.id.textBubble).visibility = View.GONE
        }

        onClickListener?.let {
            root.findViewById<AppCompatImageView>(R.id.imageTileBg).background = DrawableUtils.getRippleDrawable(
                getETColor(appContext, cz.jalmevel.et_kutils.R.color.ripple), android.graphics.drawable.BitmapDrawable(appContext.resources, b)
            )
            // View.foreground is only available from API 23; clearing it leaves the ripple on
            // imageTileBg to show presses.
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                holder.itemView.foreground = null
            }
        } ?: run {
            root.findViewById<AppCompatImageView>(R.id.imageTileBg).background = android.graphics.drawable.BitmapDrawable(appContext.resources, b)
        }
        android.graphics.drawable.BitmapDrawable(appContext.resources, b)
    }
}
