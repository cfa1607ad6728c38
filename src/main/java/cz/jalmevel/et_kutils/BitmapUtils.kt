package cz.jalmevel.et_kutils

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

object BitmapUtils {
    /**
     * A copy of [bitmap] on a canvas [size] px larger on every side, over a blurred dark shadow of
     * its shape.
     */
    fun doShadow(bitmap: Bitmap, size: Int): Bitmap {
        val result = Bitmap.createBitmap(bitmap.width + 2 * size, bitmap.height + 2 * size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val shadowPaint = Paint().apply { maskFilter = BlurMaskFilter(size.toFloat(), BlurMaskFilter.Blur.NORMAL) }
        val offset = IntArray(2)
        val shadow = bitmap.extractAlpha(shadowPaint, offset)
        val shadowColor = Paint().apply { color = Color.argb(128, 0, 0, 0) }
        canvas.drawBitmap(shadow, (size + offset[0]).toFloat(), (size + offset[1]).toFloat(), shadowColor)
        shadow.recycle()
        canvas.drawBitmap(bitmap, size.toFloat(), size.toFloat(), null)
        return result
    }
}
