/*
 * Kotlin extension properties and functions that call the DisplayUtils helpers, so callers can
 * write 16.dp or activity.hideSoftKeyboard(). The JvmName keeps the Java class name
 * DisplayUtilsKt. The Int variants truncate the same way as their DisplayUtils overloads.
 */
@file:JvmName("DisplayUtilsKt")

package cz.jalmevel.et_kutils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

/**
 * .sp and .spToPx call the same helper, and so do .dp and .dpToPx.
 */
val Int.sp: Int get() = DisplayUtils.spToPx(this)
val Float.sp: Float get() = DisplayUtils.spToPx(this)
val Double.sp: Double get() = DisplayUtils.spToPx(this)

val Int.dp: Int get() = DisplayUtils.dpToPx(this)
val Float.dp: Float get() = DisplayUtils.dpToPx(this)
val Double.dp: Double get() = DisplayUtils.dpToPx(this)

val Int.dpToPx: Int get() = DisplayUtils.dpToPx(this)
val Float.dpToPx: Float get() = DisplayUtils.dpToPx(this)
val Double.dpToPx: Double get() = DisplayUtils.dpToPx(this)

val Int.pxToDp: Int get() = DisplayUtils.pxToDp(this)
val Float.pxToDp: Float get() = DisplayUtils.pxToDp(this)
val Double.pxToDp: Double get() = DisplayUtils.pxToDp(this)

val Int.spToPx: Int get() = DisplayUtils.spToPx(this)
val Float.spToPx: Float get() = DisplayUtils.spToPx(this)
val Double.spToPx: Double get() = DisplayUtils.spToPx(this)

val Int.pxToSP: Int get() = DisplayUtils.pxToSp(this)
val Float.pxToSP: Float get() = DisplayUtils.pxToSp(this)
val Double.pxToSP: Double get() = DisplayUtils.pxToSp(this)

/**
 * Returns the receiver unchanged and does no conversion.
 */
val Int.px: Int get() = this
val Float.px: Float get() = this
val Double.px: Double get() = this

/**
 * Calls the deprecated Activity overloads, which read the Activity's default display.
 */
val Activity.displeyWidthPx: Int get() = DisplayUtils.getDisplayWidthPx(this)
val Activity.displeyHeightPx: Int get() = DisplayUtils.getDisplayHeightPx(this)

val Activity.statusBarHeight: Int get() = DisplayUtils.getStatusBarHeight(this)

/**
 * Only acts when the Context is an Activity whose focused view has a window token; for any other
 * Context it does nothing. After hiding the keyboard it clears the focus too.
 */
fun Context.hideSoftKeyboard2() {
    // Check if a view has focus:
    val view = (this as? Activity)?.currentFocus
    if (view != null) {
        view.windowToken?.let {
            val inputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(it, 0)
        }
    }

    (this as? Activity)?.currentFocus?.clearFocus()
}

fun Activity.hideSoftKeyboard() {
    DisplayUtils.hideSoftKeyboard(this)
}

fun Activity.showSoftKeyboard() {
    DisplayUtils.showSoftKeyboard(this)
}
