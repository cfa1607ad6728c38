/*
 * Resolves a theme attribute, following references, to a color integer, with an optional alpha
 * override.
 */
package cz.jalmevel.et_kutils

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat
import org.jetbrains.anko.withAlpha

fun Context.getThemeColor(@AttrRes attr: Int, alpha: Float? = null): Int {
    val typedValue = TypedValue()
    theme.resolveAttribute(attr, typedValue, true)
    if (alpha != null) {
        // With alpha, the color is read through the attribute's resource id, and alpha from 0 to 1
        // is scaled to 0..255, so 0.5 gives 127.
        return ContextCompat.getColor(this, typedValue.resourceId).withAlpha((alpha * 255).toInt())
    }
    println("XXXX color: ${typedValue.type}")

    // Without alpha, the resolved value's raw data is returned as the color.
    return typedValue.data
}
