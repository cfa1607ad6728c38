package cz.jalmevel.et_kutils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Colour value of a colour resource.
 */
fun Context.getETColor(@ColorRes res: Int): Int = ContextCompat.getColor(this, res)

/**
 * Drawable of a resource, tinted with the colour value [tint] when given (on a mutated copy).
 */
fun Context.getETDrawable(@DrawableRes res: Int, tint: Int? = null): Drawable? {
    val drawable = ContextCompat.getDrawable(this, res) ?: return null
    if (tint == null) return drawable
    return DrawableCompat.wrap(drawable.mutate()).also { DrawableCompat.setTint(it, tint) }
}

/**
 * Bitmap of a drawable resource, tinted with [tint] when given; vector and other drawables (and
 * tinted ones) are drawn at their intrinsic size.
 */
fun Context.getETBitmap(@DrawableRes res: Int, tint: Int? = null): Bitmap {
    val drawable = getETDrawable(res, tint)!!
    if (tint == null && drawable is BitmapDrawable && drawable.bitmap != null) return drawable.bitmap
    val bitmap = Bitmap.createBitmap(
        drawable.intrinsicWidth.coerceAtLeast(1),
        drawable.intrinsicHeight.coerceAtLeast(1),
        Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(bitmap)
    drawable.setBounds(0, 0, canvas.width, canvas.height)
    drawable.draw(canvas)
    return bitmap
}

/**
 * The same from anywhere, through the application context.
 */
fun Any.etColor(@ColorRes res: Int): Int = appContext.getETColor(res)

fun Any.color(@ColorRes res: Int): Int = appContext.getETColor(res)

fun Any.etDrawable(@DrawableRes res: Int, tint: Int? = null): Drawable? = appContext.getETDrawable(res, tint)

fun Any.etBitmap(@DrawableRes res: Int): Bitmap? = appContext.getETBitmap(res)
