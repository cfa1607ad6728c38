/*
 * Compares dates by calendar day, ignoring time of day, and shifts or truncates dates, all through
 * one Calendar held in the companion. Each public method sets that calendar's time first, directly
 * or through compare, so no result depends on what the previous call left in it. The comparison
 * helpers compare against the current moment by default, taken when the call is made.
 */
package cz.jalmevel.et_kutils

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class DateUtils {
    companion object {
        private val calendar = GregorianCalendar.getInstance()

        enum class DateCompareMode {
            EQUAL, AFTER, BEFORE, AFTER_OR_EQUAL, BEFORE_OR_EQUAL
        }

        /**
         * Shifts date by addDays, then compares (year, day of year) pairs with the year first: the
         * last day of a year shifted by one becomes day 1 of the next year, so it counts as AFTER
         * that last day.
         */
        private fun compare(date: Date, addDays: Int, compareDate: Date, compareMode: DateCompareMode): Boolean {

            calendar.time = date
            calendar.add(Calendar.DAY_OF_YEAR, addDays)
            val dateDayOfYear = calendar.get(Calendar.DAY_OF_YEAR)
            val dateYear = calendar.get(Calendar.YEAR)

            calendar.time = compareDate
            val compareDayOfYear = calendar.get(Calendar.DAY_OF_YEAR)
            val compareYear = calendar.get(Calendar.YEAR)

            return when (compareMode) {
                DateCompareMode.EQUAL -> (dateYear == compareYear && dateDayOfYear == compareDayOfYear)
                DateCompareMode.AFTER -> (dateYear > compareYear || (dateYear == compareYear && dateDayOfYear > compareDayOfYear))
                DateCompareMode.AFTER_OR_EQUAL -> (dateYear > compareYear || (dateYear == compareYear && dateDayOfYear >= compareDayOfYear))
                DateCompareMode.BEFORE -> (dateYear < compareYear || (dateYear == compareYear && dateDayOfYear < compareDayOfYear))
                DateCompareMode.BEFORE_OR_EQUAL -> (dateYear < compareYear || (dateYear == compareYear && dateDayOfYear <= compareDayOfYear))
            }
        }

        fun isSame(date: Date, compareDate: Date = Date(), addDays: Int = 0): Boolean {
            return compare(date, addDays, compareDate, DateCompareMode.EQUAL)
        }

        fun isAfter(date: Date, compareDate: Date = Date(), addDays: Int = 0): Boolean {
            return compare(date, addDays, compareDate, DateCompareMode.AFTER)
        }

        fun isSameOrAfter(date: Date, compareDate: Date = Date(), addDays: Int = 0): Boolean {
            return compare(date, addDays, compareDate, DateCompareMode.AFTER_OR_EQUAL)
        }

        fun isBefore(date: Date, compareDate: Date = Date(), addDays: Int = 0): Boolean {
            return compare(date, addDays, compareDate, DateCompareMode.BEFORE)
        }

        fun isSameOrBefore(date: Date, compareDate: Date = Date(), addDays: Int = 0): Boolean {
            return compare(date, addDays, compareDate, DateCompareMode.BEFORE_OR_EQUAL)
        }

        /**
         * If moving the date back one day lands on today, the date is tomorrow.
         */
        fun isTommorow(date: Date): Boolean {
            return isSame(date, addDays = -1)
        }

        fun addXdays(date: Date, addDays: Int): Date {
            calendar.time = date
            calendar.add(Calendar.DAY_OF_YEAR, addDays)
            return calendar.time
        }

        /**
         * Checks only hour and minute, so any second within 00:00 or 23:59 matches.
         */
        fun isStartOrEndOfDay(date: Date): Boolean {
            calendar.time = date
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            val min = calendar.get(Calendar.MINUTE)
            val isDayStart = hour == 0 && min == 0
            val isDayEnd = hour == 23 && min == 59
            return isDayStart || isDayEnd
        }

        /**
         * Clears the time fields in the calendar's default time zone, which gives that day's
         * midnight.
         */
        fun getStartOfDay(date: Date): Date {
            calendar.time = date
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)

            return calendar.time
        }
    }
}
