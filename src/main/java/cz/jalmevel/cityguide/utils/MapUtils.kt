/*
 * Renders map marker images by inflating a layout, filling it with an icon, thumbnail or text,
 * drawing it into an ARGB bitmap and adding a blurred drop shadow. The three getBasicMarkerBitmap
 * overloads and getStringBitmapFromColor all go view, then SymbolGenerator.generate, then
 * doHighlightImage. getContainerBitmap instead paints a pie chart of container colours, then masks
 * it to a pin shape, shadows it and crops away transparent borders. Each call inflates and draws
 * its own view, so no state is shared between calls.
 */
package cz.jalmevel.cityguide.utils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View

import androidx.annotation.ColorInt
import androidx.core.widget.ImageViewCompat

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC_UI
import cz.jalmevel.cityguide.fragment.MapBoxMapFragment
import cz.jalmevel.cityguide.model.MPItem
import cz.jalmevel.cityguide.preparator.Item
import cz.jalmevel.et_importer.util.PreparatorUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETBitmap
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.etColor
import cz.jalmevel.et_kutils.etDrawable
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.tickets.Ticket

import kotlinx.android.synthetic.main.layout_text_pin.view.*
import kotlinx.android.synthetic.main.marker_layout.view.*

import java.io.File

class MapUtils {
    companion object {
        /**
         * The inset padding and tinted icon are applied whatever the ticket holds. The frame tint
         * is set only when color is non-null, so passing null keeps the layout's own frame tint.
         */
        fun getBasicMarkerBitmap(context: Context, item: Ticket, iconUrl: String?,
                                 color: Int? = getThemeColor(context, R.attr.colorPrimary)): Bitmap {
            val view = LayoutInflater.from(context).inflate(R.layout.marker_layout, null)
            val image = item.images?.firstOrNull()
                view.imageThumb.setPadding(
                        RC_UI.iconMapPinInset.left.getDp(),
                        RC_UI.iconMapPinInset.top.getDp(),
                        RC_UI.iconMapPinInset.right.getDp(),
                        RC_UI.iconMapPinInset.bottom.getDp()
                )
                val icon = Icon(iconUrl)
                icon.tint = color
                view.imageThumb.setImageDrawable(icon.getDrawable())

            if (color != null) ImageViewCompat.setImageTintList(view.markerFrame, ColorStateList.valueOf(color))

            return doHighlightImage(MapBoxMapFragment.SymbolGenerator.generate(view))
        }
        /**
         * When the item has no thumbnail, the thumbnail view shows the tinted icon inside the pin
         * inset. Otherwise it shows the image that PreparatorUtils resolves from the URL. The
         * marker frame is always tinted with color.
         */
        fun getBasicMarkerBitmap(context: Context, item: MPItem, iconUrl: String?, color: Int = getThemeColor(context, R.attr.colorPrimary)): Bitmap {
            val view = LayoutInflater.from(context).inflate(R.layout.marker_layout, null)
            val thumbUrl = item.thumbnailUrl
            if (thumbUrl.isNullOrBlank()) {
                view.imageThumb.setPadding(
                    RC_UI.iconMapPinInset.left.getDp(),
                    RC_UI.iconMapPinInset.top.getDp(),
                    RC_UI.iconMapPinInset.right.getDp(),
                    RC_UI.iconMapPinInset.bottom.getDp()
                )
                val icon = Icon(iconUrl)
                icon.tint = color
                view.imageThumb.setImageDrawable(icon.getDrawable())
            }
            else {
                val image = PreparatorUtils.getImageToLoadByGlide(thumbUrl)
                // Only a Bitmap or a File result is shown; any other result leaves the thumbnail
                // view empty.
                when (image) {
                    is Bitmap -> view.imageThumb.setImageBitmap(image)
                    is File -> view.imageThumb.setImageBitmap(BitmapFactory.decodeFile(image.absolutePath))
                }
            }

            ImageViewCompat.setImageTintList(view.markerFrame, ColorStateList.valueOf(color))

            return doHighlightImage(MapBoxMapFragment.SymbolGenerator.generate(view))
        }

        /**
         * This follows the same steps as the MPItem overload, but the thumbnail comes from
         * thumbnailPath, and a null path counts as blank.
         */
        fun getBasicMarkerBitmap(context: Context, item: Item, iconUrl: String?, color: Int = getThemeColor(context, R.attr.colorPrimary)): Bitmap {
            val view = LayoutInflater.from(context).inflate(R.layout.marker_layout, null)
            val thumbUrl = item.thumbnailPath?.value
            if (thumbUrl.isNullOrBlank()) {
                view.imageThumb.setPadding(
                    RC_UI.iconMapPinInset.left.getDp(),
                    RC_UI.iconMapPinInset.top.getDp(),
                    RC_UI.iconMapPinInset.right.getDp(),
                    RC_UI.iconMapPinInset.bottom.getDp()
                )
                val icon = Icon(iconUrl)
                icon.tint = color
                view.imageThumb.setImageDrawable(icon.getDrawable())
            }
            else {
                val image = PreparatorUtils.getImageToLoadByGlide(thumbUrl)
                when (image) {
                    is Bitmap -> view.imageThumb.setImageBitmap(image)
                    is File -> view.imageThumb.setImageBitmap(BitmapFactory.decodeFile(image.absolutePath))
                }
            }

            ImageViewCompat.setImageTintList(view.markerFrame, ColorStateList.valueOf(color))

            return doHighlightImage(MapBoxMapFragment.SymbolGenerator.generate(view))
        }

        /**
         * This forwards to getStringBitmapFromColor; its default pin and text colours are resolved
         * through appContext.
         */
        fun getStringBitmap(context: Context, text: String, @ColorInt pinColor: Int = appContext.getETColor(R.color.gray), @ColorInt textColor: Int = appContext.getETColor(R.color.white), infoIconDrawable: Drawable? = null): Bitmap {
            return getStringBitmapFromColor(context, text, pinColor, textColor, infoIconDrawable)
        }

        /**
         * Builds a pin tinted with pinColor that carries the text, plus an info badge that is
         * shown only when infoIconDrawable is given.
         */
        fun getStringBitmapFromColor(context: Context, text: String, @ColorInt pinColor: Int = etColor(R.color.gray), @ColorInt textColor: Int = etColor(R.color.white), infoIconDrawable: Drawable? = null): Bitmap {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_text_pin, null)
            view.textView.text = text
            view.textView.setTextColor(textColor)
            view.pinImageView.setImageDrawable(view.etDrawable(R.drawable.pin_final, pinColor))
            view.infoCardView.visible(infoIconDrawable != null)
            if (infoIconDrawable != null) {
                view.infoImageView.setImageDrawable(infoIconDrawable)
            }

            return doHighlightImage(SymbolGenerator.generate(view))
        }

        object SymbolGenerator {

            /**
             * Generate a Bitmap from an Android SDK View.
             *
             * @param view the View to be drawn to a Bitmap
             * @return the generated bitmap
             */
            internal fun generate(view: View): Bitmap {
                // With UNSPECIFIED in both directions the view measures to its content size. A
                // detached view must be measured and laid out before draw produces anything.
                val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                view.measure(measureSpec, measureSpec)

                val measuredWidth = view.measuredWidth
                val measuredHeight = view.measuredHeight

                view.layout(0, 0, measuredWidth, measuredHeight)
                // createBitmap throws if the measured width or height is zero.
                val bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
                // The bitmap is cleared to transparent so that the areas the view does not paint
                // stay see-through on the map.
                bitmap.eraseColor(0x00000000)
                val canvas = Canvas(bitmap)
                view.draw(canvas)
                return bitmap
            }
        }

        /**
         * Returns a new bitmap the same size as src, with a shadow built from src's alpha drawn
         * first and src drawn unchanged on top.
         */
        fun doHighlightImage(src: Bitmap): Bitmap {
            val bmOut = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bmOut)
            canvas.drawColor(0, PorterDuff.Mode.CLEAR)

            // extract the alpha from the source and blur it
            val ptBlur = Paint()
            // SOLID blurs only outward from the shape's edges, by a radius of 2dp, so the shadow
            // rims the marker instead of softening it.
            ptBlur.maskFilter = (BlurMaskFilter(2f.getDp(), BlurMaskFilter.Blur.SOLID))
            val offsetXY = IntArray(2)
            // extractAlpha writes into offsetXY the position at which the blurred mask must be
            // drawn to line up with src.
            val bmAlpha = src.extractAlpha(ptBlur, offsetXY)

            // draw the blurred drop shadow
            val ptAlphaColor = Paint()
            ptAlphaColor.setColor(-0x777778)
            canvas.drawBitmap(bmAlpha, offsetXY[0].toFloat(), offsetXY[1].toFloat(), ptAlphaColor)

            // free memory
            bmAlpha.recycle()

            // draw the original image over the shadow
            canvas.drawBitmap(src, 0f, 0f, null as Paint?)
            return bmOut
        }

        /**
         * Each container string becomes one equal slice of a pie, in its type's colour. For
         * example, three containers give sum = 3 and 360 / 3 * 1 = 120° each, at 270°, 30° and
         * 150°. An empty list draws no arc.
         */
        fun getContainerBitmap(containers: List<String>): Bitmap? {
            val containerValues = arrayListOf<ContainerValue>()
            containers.forEach {
                val c = ContainerType.getTypeByStr(it)
                containerValues += ContainerValue(c.color, 1)
            }

            val maskBitmap = appContext.getETBitmap(R.drawable.pin_container_final_2)
            val conf = Bitmap.Config.ARGB_8888
            // The pie is drawn on a canvas the size of the pin mask, so the arcs fill the mask's
            // bounds.
            val bmp: Bitmap = Bitmap.createBitmap(maskBitmap.width, maskBitmap.height, conf) // this creates a MUTABLE bitmap
            val canvas = Canvas(bmp)

            var sum = 0
            containerValues.forEach { sum += it.slice }

            val paint = Paint()
            paint.isAntiAlias = true
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 1f
            paint.style = Paint.Style.FILL_AND_STROKE

            // one pie slice per container, starting at the top
            var start = 270f
            containerValues.forEach {
                paint.color = it.color
                val angle = 360f / sum * it.slice
                canvas.drawArc(0f, 0f, bmp.width.toFloat(), bmp.height.toFloat(), start, angle, true, paint)
                start += angle
            }

            val maskedBitmap = maskingImage(bmp, maskBitmap)
            val shadowBitmap = doHighlightImage(maskedBitmap)
            val cropedBitmap = cropBitmapTransparency(shadowBitmap)
            return cropedBitmap
        }

        /**
         * Finds the bounding box of every pixel whose alpha is above zero and copies just that
         * region. For example, if visible pixels span x 3..5 and y 2..4, the result is the 3×3
         * region starting at (3,2). A fully transparent bitmap returns null. Every pixel is read
         * with getPixel, so the cost grows with width × height.
         */
        fun cropBitmapTransparency(sourceBitmap: Bitmap): Bitmap? {
            var minX = sourceBitmap.width
            var minY = sourceBitmap.height
            var maxX = -1
            var maxY = -1
            for (y in 0 until sourceBitmap.height) {
                for (x in 0 until sourceBitmap.width) {
                    // The alpha channel is the top byte of the ARGB int.
                    val alpha = sourceBitmap.getPixel(x, y) shr 24 and 255
                    if (alpha > 0) {
                        if (x < minX) minX = x
                        if (x > maxX) maxX = x
                        if (y < minY) minY = y
                        if (y > maxY) maxY = y
                    }
                }
            }
            return if (maxX < minX || maxY < minY) null else Bitmap.createBitmap(sourceBitmap, minX, minY, maxX - minX + 1, maxY - minY + 1)
        }

        /**
         * Keeps the parts of s that fall inside the mask's opaque area, scaled by the mask's
         * alpha. The result has the mask's size, and s is drawn at the origin.
         */
        private fun maskingImage(s: Bitmap, mask: Bitmap): Bitmap
        {
            val result = Bitmap.createBitmap(mask.width, mask.height, Bitmap.Config.ARGB_8888)
            val mCanvas = Canvas(result)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            // With DST_IN, drawing the mask keeps only the destination pixels, here s, that lie
            // under the mask's alpha.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)

            mCanvas.drawBitmap(s, 0f, 0f, null)
            mCanvas.drawBitmap(mask, 0f, 0f, paint)
            paint.xfermode = null

            return result
        }

        /**
         * Splits on single spaces, so each token yields one ContainerType in input order, and
         * repeated types stay repeated.
         */
        fun getContainersTypeFromStringValue(stringVal: String): ArrayList<ContainerType> {
            val containerTypes = arrayListOf<ContainerType>()
            stringVal.split(" ").forEach {
                containerTypes.add(ContainerType.getTypeByStr(it))
            }
            return containerTypes
        }
    }

    /**
     * Holds the fill colour and the relative weight of one pie slice. getContainerBitmap always
     * uses a weight of 1.
     */
    data class ContainerValue(var color: Int, var slice: Int)
}
