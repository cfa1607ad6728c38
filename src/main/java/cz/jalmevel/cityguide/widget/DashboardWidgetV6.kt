/*
 * Binds one dashboard tile: an optional icon, a title whose size follows the tile width, a round
 * count badge and a masked background image. The background comes from backgroundBitmap or,
 * failing that, from RC_UI.tileIcon. vecBitmap draws the shape drawable at that bitmap's exact
 * size, maskBmp cuts the background to it, and an optional shadow is added. The result is wrapped
 * in a ripple only when onClickListener is set. Colours from RC_UI are used only when they parse;
 * otherwise the layout or code defaults stay.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.drawable.toBitmap

import cz.jalmevel.cityguide.C
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.RC_UI
import cz.jalmevel.cityguide.utils.Floats
import cz.jalmevel.cityguide.utils.dpToSp
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.DrawableUtils
import cz.jalmevel.et_kutils.BitmapUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.color
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

import kotlinx.android.synthetic.main.widget_dashboard7.view.*

class DashboardWidgetV6 : BasicDashboardWidget() {
    override val viewLayoutId = R.layout.widget_dashboard7

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        with(holder.itemView) {

            // When iconUrl is null the image view is not touched and keeps whatever drawable it
            // already had.
            iconUrl?.let {
                findViewById<AppCompatImageView>(R.id.iconAppCompactImageView).setImageDrawable(Icon(url = it, tintColorRgb = tint).drawable)
            }

            // Sum of the container's left and right margins, or 0 when its params carry no
            // margins.
            val sidePaddings = (containerCoordinatorLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.let { it.leftMargin + it.rightMargin} ?: 0
            val padding = sidePaddings + 8.dp
            // Text size grows with the tile's free width in dp; for example, a factor of 0.1 with
            // 300 dp left after padding gives 30.
            val textSize = Floats.get(R.dimen.text_tile_constant) * DisplayUtils.pxToDp(computedWidth - padding)
            // Only in this branch is the badge size set; otherwise the title is sized in dip units
            // and the badge keeps its layout size.
            if (RC.hasScalableFont) {
                textBubble.textSize = 14f.dpToSp()
                textView.textSize = textSize.dpToSp()
            } else{
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
            }
            textView.text = section.title
            textView.setPadding(C.dashboard.dashboardTextHorizonalPadding, 0, C.dashboard.dashboardTextHorizonalPadding, 0)
            textView.setTextColor(ColorsUtils.colorFromRGB(RC_UI.colors.dashboardTileTextColor) ?: color(R.color.white))
            findViewById<TextView>(R.id.textView).layoutParams = (textView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                setMargins(4.dp, C.dashboard.dashboardTextTopMargin , 4.dp, 0)
            }

            // The drawable is converted to a bitmap because the masking below works on bitmaps.
            var bgBitmap = backgroundBitmap ?: RC_UI.tileIcon.drawable.toBitmap()
            // The mask is drawn at the background's own width and height so the two line up pixel
            // for pixel in maskBmp.
            bgBitmap = maskBmp(bgBitmap, vecBitmap(C.tileBackgroundBitmapMaskShape, bgBitmap.width, bgBitmap.height))
            if (C.tileBackgroundShadowSize > 0) {
                bgBitmap = BitmapUtils.doShadow(bgBitmap, C.tileBackgroundShadowSize)
            }
            imageTileBg.setBackgroundColor(Color.TRANSPARENT)
            xGuideline.setGuidelinePercent(C.bubbleXPercent)
            yGuideline.setGuidelinePercent(C.bubbleYPercent)
            // The badge is shown only for a non-null, non-zero count; null and 0 both hide it.
            bubbleCount?.let {
                if (it != 0) {
                    textBubble.visibility = View.VISIBLE
                    val shape = GradientDrawable()
                    shape.shape = GradientDrawable.OVAL
                    RC_UI.colors.badgeBackgroundColor?.let { ColorsUtils.colorFromRGB(it) }?.let { color ->
                        shape.setColor(color)
                    }
                    textBubble.background = shape
                    textBubble.text = bubbleCount.toString()
                    RC_UI.colors.badgeTintColor?.let { ColorsUtils.colorFromRGB(it) }?.let {
                        textBubble.setTextColor(it)
                    }
                } else {
                    textBubble.visibility = View.GONE
                }
            } ?: let {
                textBubble.visibility = View.GONE
            }
            onClickListener?.let {
                imageTileBg.background = DrawableUtils.getRippleDrawable(appContext.getETColor(cz.jalmevel.et_kutils.R.color.ripple), BitmapDrawable(appContext.resources, bgBitmap))
                // View.setForeground exists only from API 23, hence the version check before
                // clearing it.
                if (Build.VERSION.SDK_INT >= 23) {
                    holder.itemView.foreground = null
                }
            } ?:kotlin.run {
                imageTileBg.background = BitmapDrawable(appContext.resources, bgBitmap)
            }
        }
    }

    // Keeps the source pixels only where the mask is opaque.
    fun maskBmp(source: Bitmap, mask: Bitmap):Bitmap{
        val result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The mask is drawn first so it becomes the destination; SRC_IN then keeps source pixels
        // only where it has alpha. The result has the source's size, and the mask is not scaled,
        // so the two must match.
        canvas.drawBitmap(mask, 0f, 0f, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(source, 0f, 0f, paint)
        paint.xfermode = null
        return result
    }

    // Renders a drawable resource into a new w×h ARGB bitmap. If the drawable is null, the bitmap
    // stays fully transparent, and masking with it then hides the whole background.
    fun vecBitmap(drawableRes: Int, w: Int, h: Int): Bitmap {
        val draw = appContext.getETDrawable(drawableRes)
        val canvas = Canvas()
        val bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        canvas.setBitmap(bm)
        draw?.setBounds(0, 0, w, h)
        draw?.draw(canvas)
        return bm
    }

}
