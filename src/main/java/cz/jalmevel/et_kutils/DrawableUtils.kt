/*
 * Builds drawables: ripples, tinted copies of resources, and compound drawables placed on a
 * TextView.
 */
package cz.jalmevel.et_kutils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

class DrawableUtils {
    companion object {
        fun getRippleDrawable(pressedColor: Int, backgroundDrawable: Drawable): RippleDrawable {
            return RippleDrawable(
                    getPressedState(pressedColor), backgroundDrawable, null)
        }

        /**
         * An empty state set matches every state, so the single color applies in every state.
         */
        fun getPressedState(pressedColor: Int): ColorStateList {
            val states = arrayOf(IntArray(0))
            val colors = intArrayOf(pressedColor)

            return ColorStateList(states, colors)
        }

        /**
         * mutate() gives this drawable its own state, so the tint does not reach other drawables
         * loaded from the same resource. The !! throws when the resource lookup returns null.
         */
        fun getTintedDrawable(context: Context, drawableId: Int, colorId: Int): Drawable {
            val tint = ContextCompat.getColor(context, colorId)
            val drawable: Drawable = ContextCompat.getDrawable(context, drawableId)!!
            drawable.mutate()

            DrawableCompat.setTint(drawable, tint)

            return drawable
        }

        /**
         * Start and end follow the layout direction. Each drawable is sized to its intrinsic
         * bounds, and a null argument leaves that side empty.
         */
        fun setCompoundDrawables(
            textView: TextView,
            start: Drawable? = null,
            top: Drawable? = null,
            end: Drawable? = null,
            bottom: Drawable? = null
        ) = textView.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom)
    }
}
