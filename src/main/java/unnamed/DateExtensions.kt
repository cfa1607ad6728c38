@file:JvmName("DateExtensionsKt")

package unnamed

import java.util.Calendar
import java.util.Date

/**
 * Day comparisons in the device's time zone.
 */
infix fun Date.isSameDayAs(other: Date): Boolean {
    val a = Calendar.getInstance().apply { time = this@isSameDayAs }
    val b = Calendar.getInstance().apply { time = other }
    return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
}

fun Date.isToday(): Boolean = this isSameDayAs Date()

fun Date.isTomorrow(): Boolean =
    this isSameDayAs Calendar.getInstance().apply { add(Calendar.DATE, 1) }.time

/**
 * 0:00 (seconds are not looked at): a time that stands for "no time given".
 */
fun Date.isMidnight(): Boolean {
    val c = Calendar.getInstance().apply { time = this@isMidnight }
    return c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0
}
