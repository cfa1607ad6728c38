/*
 * Converts between pixels, dp and sp, and reads screen size, status bar height and soft keyboard
 * state. Most helpers read Resources.getSystem(), so they use the system display metrics and
 * ignore per-app configuration. The deprecated helpers read a given Context or Activity instead.
 * Int overloads compute in floating point and then truncate toward zero, while Float and Double
 * overloads keep the fraction. The extension properties in DisplayUtilsKt call into this class.
 */
package cz.jalmevel.et_kutils

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.inputmethod.InputMethodManager
import kotlin.math.ceil

class DisplayUtils {
    companion object {
        /**
         * Subtracts both container paddings from the screen width in pixels and divides by the
         * item width plus both item paddings, using integer division. Each argument goes through
         * .px, which returns the number unchanged, so the arguments are used as given. Example:
         * width 1080, container paddings 16 and 16, minWidth 100, item paddings 8 and 8 gives 1048
         * / 116 = 9. A zero divisor throws ArithmeticException.
         */
        fun getNumberOfSpans(minWidthDp: Int, widgetPaddingLeftDp: Int, widgetPaddingRightDp: Int, containerPaddingLeftDp: Int, containerPaddingRightDp: Int): Int {
            return (Resources.getSystem().displayMetrics.widthPixels - containerPaddingLeftDp.px - containerPaddingRightDp.px) / (minWidthDp.px + widgetPaddingLeftDp.px + widgetPaddingRightDp.px)
        }

        /**
         * Multiplies by density and truncates, so at density 2.625 an input of 10 gives 26.25,
         * which becomes 26.
         */
        fun dpToPx(dp: Int): Int {
            return (dp * Resources.getSystem().displayMetrics.density).toInt()
        }

        fun dpToPx(dp: Float): Float {
            return dp * Resources.getSystem().displayMetrics.density
        }

        fun dpToPx(dp: Double): Double {
            return dp * Resources.getSystem().displayMetrics.density
        }

        fun pxToDp(px: Int): Int {
            return (px / Resources.getSystem().displayMetrics.density).toInt()
        }

        fun pxToDp(px: Float): Float {
            return px / Resources.getSystem().displayMetrics.density
        }

        fun pxToDp(px: Double): Double {
            return px / Resources.getSystem().displayMetrics.density
        }

        /**
         * scaledDensity includes the user's font scale, so sp results change with the system text
         * size setting while dp results do not.
         */
        fun spToPx(sp: Int): Int {
            return (Resources.getSystem().displayMetrics.scaledDensity * sp).toInt()
        }

        fun spToPx(sp: Float): Float {
            return Resources.getSystem().displayMetrics.scaledDensity * sp
        }

        fun spToPx(sp: Double): Double {
            return Resources.getSystem().displayMetrics.scaledDensity * sp
        }

        fun pxToSp(px: Int): Int {
            return (px / Resources.getSystem().displayMetrics.scaledDensity).toInt()
        }

        fun pxToSp(px: Float): Float {
            return px / Resources.getSystem().displayMetrics.scaledDensity
        }

        fun pxToSp(px: Double): Double {
            return px / Resources.getSystem().displayMetrics.scaledDensity
        }

        /**
         * Divides by densityDpi / DENSITY_DEFAULT (160) from the given context, so 90 px at 480
         * dpi gives 30.
         */
        @Deprecated("pozivej funkce uvedene vyse v displayUtils")
        fun convertPixelsToDp(px: Float, context: Context): Float {
            return px / (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
        }


        /**
         * The unit argument is a TypedValue.COMPLEX_UNIT_* constant, which applyDimension converts
         * using the context's metrics.
         */
        @Deprecated("pozivej funkce uvedene vyse v displayUtils")
        fun unitToPx(ctx: Context, value: Float, typedValueComplexUnit: Int): Float {
            val r = ctx.resources
            return TypedValue.applyDimension(typedValueComplexUnit, value, r.displayMetrics)
        }

        /**
         * Fills a new DisplayMetrics from the Activity's default display on each call.
         */
        @Deprecated("Jsou zde i funkce bez Aktivity")
        fun getDisplayWidthPx(activity: Activity): Int {
            val displaymetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(displaymetrics)

            return displaymetrics.widthPixels
        }

        @Deprecated("Jsou zde i funkce bez Aktivity")
        fun getDisplayHeightPx(activity: Activity): Int {
            val displaymetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(displaymetrics)

            return displaymetrics.heightPixels
        }

        fun getDisplayWidthPx(): Int {
            return Resources.getSystem().displayMetrics.widthPixels
        }

        fun getDisplayHeightPx(): Int {
            return Resources.getSystem().displayMetrics.heightPixels
        }

        /**
         * Uses the decor view's window token when no view has focus, so the keyboard can still be
         * hidden with nothing focused.
         */
        fun hideSoftKeyboard(ctx: Activity) {
            val imm = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow((ctx.currentFocus ?: ctx.window.decorView).windowToken, 0)
        }

        /**
         * Calls toggleSoftInput with SHOW_FORCED, which changes the keyboard's current visibility
         * rather than setting it to a fixed state.
         */
        fun showSoftKeyboard(ctx: Activity) {
            val systemService = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            systemService.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        }

        fun getStatusBarHeight(context: Context): Int {
            val resources = context.resources
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")

            // getIdentifier returns 0 when the platform dimen is missing. In that case the height
            // is 24 dp on API 23 and later, or 25 dp on older versions, multiplied by density and
            // rounded up. At density 2.625 that gives 63 or 66 px.
            return when (resourceId > 0) {
                true -> resources.getDimensionPixelSize(resourceId)
                false -> {
                    return ceil( // overit jestli vysledek je spravny
                            (when (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                true -> 24.0
                                false -> 25.0
                            }) * resources.displayMetrics.density).toInt()
                }
            }
        }
    }
}
