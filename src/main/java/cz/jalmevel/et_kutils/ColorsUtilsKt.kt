/*
 * Small color helpers: hex parsing with Color.parseColor, an identity passthrough, a lookup
 * through the application context and a GradientDrawable builder.
 */
package cz.jalmevel.et_kutils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable

fun Int.EtColor(): Int {
    return this
}

fun String.EtColorHex(): Int {
    return Color.parseColor(this)
}

fun Context.getBackgroundDrawable(backgroundColor: Int, shape: Int = GradientDrawable.OVAL, strokeColor: Int?, strokeWidth: Float?) = GradientDrawable().apply {
    setColor(backgroundColor)
    setShape(shape)
    // A stroke is set only when both color and width are given; the width goes through
    // DisplayUtils.dpToPx and is truncated to an Int.
    strokeColor?.let { color -> strokeWidth?.let { width -> setStroke(DisplayUtils.dpToPx(width).toInt(), color) }}
}

fun Int.EtColorRes(): Int {
    return getAppContext().getETColor(this)
}
