/*
 * Animator listener that acts only when the animation ends: it runs the optional doAfter callback
 * first and then func, and ignores start, cancel and repeat.
 */
package cz.jalmevel.cityguide

import android.animation.Animator

class MainActivityTransformFromSplashListener(private val doAfter: (() -> Unit?)?, private val func: () -> Unit): Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        doAfter?.invoke()
        func()
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

}
