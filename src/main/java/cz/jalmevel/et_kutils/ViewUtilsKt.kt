/*
 * Visibility helpers and height animations. expand measures the full height and grows
 * layoutParams.height to it frame by frame. collapse shrinks from the measured height and hides
 * the view on the last frame.
 */
package cz.jalmevel.et_kutils

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation

/**
 * VISIBLE when [show], otherwise GONE.
 */
fun View.visible(show: Boolean = true) {
    visibility = if (show) View.VISIBLE else View.GONE
}

/**
 * Shows the view, animating its height from 0 to its measured height.
 */
fun View.expand() {
    // The width is exact to the parent, or 0 when the parent is not a View. The height is
    // unbounded, so measuredHeight is the full content height.
    val matchParentMeasureSpec = View.MeasureSpec.makeMeasureSpec((parent as? View)?.width ?: 0, View.MeasureSpec.EXACTLY)
    val wrapContentMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    measure(matchParentMeasureSpec, wrapContentMeasureSpec)
    val targetHeight = measuredHeight

    // The view becomes visible at a height of 1 until the first frame resizes it.
    layoutParams.height = 1
    visibility = View.VISIBLE
    val animation = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
            // The last frame switches back to WRAP_CONTENT, so later content changes still resize
            // the view.
            layoutParams.height = if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT
            else (targetHeight * interpolatedTime).toInt()
            requestLayout()
        }

        override fun willChangeBounds(): Boolean = true
    }
    // 1 dp per millisecond
    animation.duration = (targetHeight / resources.displayMetrics.density).toLong()
    startAnimation(animation)
}

/**
 * Animates the view's height down to 0, then hides it.
 */
fun View.collapse() {
    // Starts from the height measured in the last layout pass.
    val initialHeight = measuredHeight
    val animation = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
            // The last frame only hides the view and leaves the height at its previous value.
            if (interpolatedTime == 1f) {
                visibility = View.GONE
            } else {
                layoutParams.height = initialHeight - (initialHeight * interpolatedTime).toInt()
                requestLayout()
            }
        }

        override fun willChangeBounds(): Boolean = true
    }
    // As in expand, the animation runs 1 dp per millisecond. For example, 300 px at density 2.0
    // gives 150 ms.
    animation.duration = (initialHeight / resources.displayMetrics.density).toLong()
    startAnimation(animation)
}
