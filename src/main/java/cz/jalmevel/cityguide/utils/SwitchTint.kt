package cz.jalmevel.cityguide.utils

import android.content.res.ColorStateList
import android.graphics.Color
import androidx.appcompat.widget.SwitchCompat
import androidx.core.graphics.ColorUtils

/**
 * Colours a switch: the thumb [checkedColor] when on and [uncheckedColor] when off, the track
 * [checkedTrackColor] when on (by default the thumb's colour, half transparent) and
 * [uncheckedTrackColor] when off.
 */
fun SwitchCompat.tint(
        checkedColor: Int,
        uncheckedColor: Int = Color.parseColor("#ECECEC"),
        checkedTrackColor: Int = ColorUtils.setAlphaComponent(checkedColor, 0x80),
        uncheckedTrackColor: Int = Color.parseColor("#B2B2B2")
) {
    val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
    thumbTintList = ColorStateList(states, intArrayOf(checkedColor, uncheckedColor))
    trackTintList = ColorStateList(states, intArrayOf(checkedTrackColor, uncheckedTrackColor))
}
