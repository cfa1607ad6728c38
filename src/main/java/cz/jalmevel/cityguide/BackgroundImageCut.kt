package cz.jalmevel.cityguide

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import cz.jalmevel.et_kutils.appContext

/**
 * One background picture laid over the whole dashboard grid: the bitmap of [res] is cut into
 * [columns] × [rows] equal slices, and [get] gives the slice of the tile in column x, row y.
 */
class BackgroundImageCut(res: Int, private val columns: Int, private val rows: Int) {

    private val bitmap: Bitmap = BitmapFactory.decodeResource(appContext.resources, res)

    fun get(x: Int, y: Int): Bitmap {
        val w = bitmap.width / columns
        val h = bitmap.height / rows
        return Bitmap.createBitmap(bitmap, x * w, y * h, w, h)
    }
}
