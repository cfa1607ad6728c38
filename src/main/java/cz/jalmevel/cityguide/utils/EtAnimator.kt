/*
 * Plays an animated vector drawable for at least one second. Starting records the time and posts a
 * delayed stop, and stop requests made before that second has passed are ignored.
 */
package cz.jalmevel.cityguide.utils

import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.os.Handler

import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETDrawable

import java.util.Date

class EtAnimator constructor(
    drawableRes: Int
) {

    val refreshDrawable: Drawable? = appContext.getETDrawable(drawableRes)

    var animationStart: Date? = null

    fun startRefreshAnimation() {
        animationStart = Date()
        if (refreshDrawable is AnimatedVectorDrawable) {
            refreshDrawable.start()
        }
        val handler = Handler()
        handler.postDelayed({
            stopRefreshAnimation()
        }, 1000)
    }

    fun stopRefreshAnimation() {
        // Example: started at t, a call at t+400 ms is ignored, and the posted call at t+1000
        // passes 1000 > 999 and stops it; a restart in between moves t, so the older posted call
        // is skipped.
        if (animationStart != null && Date().time - animationStart!!.time > 999) {
            if (refreshDrawable is AnimatedVectorDrawable) {
                refreshDrawable.stop()
            }
            animationStart = null
        }
    }
}
