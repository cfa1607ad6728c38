/*
 * Loads drawables through getETDrawable with their tints and sets them on the left and right of
 * the text view. The top and bottom drawables are cleared.
 */
package cz.jalmevel.et_kutils

import android.content.Context
import android.widget.TextView

/**
 * Compound drawables (vector ones too) on a text view, each tinted with a colour value.
 */
object VectorUtils {
    fun setCompoundDrawablesWithIntrinsicBounds(
        context: Context,
        textView: TextView,
        leftRes: Int?,
        leftColor: Int?,
        rightRes: Int?,
        rightColor: Int?
    ) {
        // A null resource leaves that side with no drawable.
        val left = leftRes?.let { context.getETDrawable(it, leftColor) }
        val right = rightRes?.let { context.getETDrawable(it, rightColor) }
        textView.setCompoundDrawablesWithIntrinsicBounds(left, null, right, null)
    }

    /**
     * Passing null for the left side also clears any drawable already there.
     */
    fun setCompoundDrawablesWithIntrinsicBoundsRight(context: Context, textView: TextView, rightRes: Int, rightColor: Int?) =
        setCompoundDrawablesWithIntrinsicBounds(context, textView, null, null, rightRes, rightColor)
}
