@file:JvmName("ColorUtilsStaticKt")

package cz.jalmevel.et_kutils

import android.content.Context

/**
 * The static-call form some callers use for [Context.getThemeColor].
 */
fun getThemeColor(context: Context, attr: Int, alpha: Float? = null): Int = context.getThemeColor(attr, alpha)
