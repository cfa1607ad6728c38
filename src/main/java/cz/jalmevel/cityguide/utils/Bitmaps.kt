/*
 * Overlays a direction arrow, rotated and centred, on a padded copy of a pin bitmap. It returns
 * null when the arrow drawable cannot be loaded.
 */
package cz.jalmevel.cityguide.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.etBitmap

class Bitmaps {
    companion object {
        fun mergePinDirection(pin: Bitmap, direction: Float): Bitmap? {
            val diff = pin.height - pin.width
            // The canvas grows by 2*diff horizontally and diff vertically, and the pin is drawn at
            // (diff, diff). For example, a 40x50 pin gives diff 10, a 60x60 canvas and the pin
            // spanning x 10..50, so the pin is centred horizontally.
            val bmp = Bitmap.createBitmap(
                    pin.width + diff * 2, pin.height + diff, pin.getConfig());
            val arrow = etBitmap(R.drawable.direction) ?: return null

            val canvas = Canvas(bmp);
            val matrix = Matrix()
            matrix.postRotate(direction)
            canvas.drawBitmap(pin, diff.toFloat(), diff.toFloat(), null);

            val arrowRotated = Bitmap.createBitmap(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), matrix, true);
            // Centring uses the rotated bitmap's size, because rotation can enlarge its bounds.
            canvas.drawBitmap(arrowRotated, (bmp.width.toFloat() - arrowRotated.width) / 2, (bmp.height.toFloat() - arrowRotated.height) / 2, null);


            return bmp
        }
    }
}
