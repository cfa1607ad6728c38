@file:JvmName("DateExtensionsKt")

package unnamed

import cz.jalmevel.et_kutils.DateUtils
import java.util.Calendar
import java.util.Date

/**
 * Day comparisons in the device's time zone (et_kutils' DateUtils).
 */
infix fun Date.isSameDayAs(other: Date): Boolean = DateUtils.isSame(this, other)

fun Date.isToday(): Boolean = DateUtils.isSame(this)

fun Date.isTomorrow(): Boolean = DateUtils.isTommorow(this)

/**
 * 0:00 (seconds are not looked at): a time that stands for "no time given".
 */
fun Date.isMidnight(): Boolean {
    val c = Calendar.getInstance().apply { time = this@isMidnight }
    return c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0
}
