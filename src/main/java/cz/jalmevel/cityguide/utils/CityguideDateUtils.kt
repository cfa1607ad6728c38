/*
 * Turns event dates into Czech-locale display strings and builds add-to-calendar intents. The
 * start is shown as a day label (today, tomorrow, or a weekday with the date), then a time range
 * from getTimeString, then the end date when it falls on a different day. All calls share one
 * companion Calendar and lazily created SimpleDateFormat instances.
 */
package cz.jalmevel.cityguide.utils

import android.content.Intent
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.MPItem
import cz.jalmevel.cityguide.model.MpDates
import cz.jalmevel.et_kutils.DateUtils
import cz.jalmevel.et_kutils.IntentUtils
import cz.jalmevel.et_kutils.appContext
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

class CityguideDateUtils {
    companion object {

        /**
         * Used by every formatter, so fDATE's EEEE prints Czech weekday names.
         */
        internal val localeCz = Locale("cs", "CZ")
        /**
         * Shared by all calls; getTimeString overwrites its time each time it runs.
         */
        private val calendar = GregorianCalendar.getInstance()

        /**
         * A null end becomes an empty string, so two nulls give " - ".
         */
        fun getFormattedDateInterval(start: Date?, end: Date?): String {
            return getFormattedDate(start) + " - " + getFormattedDate(end)
        }

        fun getFormattedDate(date: cz.jalmevel.cityguide.preparator.Date?): String {
            if (date?.startDate == null) {
                return appContext.getString(R.string.unknown_date)
            }

            // A today or tomorrow label replaces the full "weekday d. M. yyyy" date.
            var startDateString = getNameForNamedDay(date.startDate!!) ?: fDATE.format(date.startDate!!)
            val timeStr = getTimeString(date.startDate!!, date.endDate)
            // Appended only when DateUtils.isSame reports that start and end differ; the end is
            // printed as "d. M. yyyy ve HH:mm".
            val durStr = if (date.endDate != null && !DateUtils.isSame(date.startDate!!, date.endDate!!))
                ", " + appContext.getString(R.string.duration_to_STRING_ARG, fDATE_NUMBERS.format(date.endDate!!)).toString()
            else
                ""

            // Ensures exactly one separating space before the time part, even when the day label
            // already ends with a space.
            if (startDateString.last() !in " ") {
                startDateString += " "
            }
            val fin = startDateString + timeStr + durStr
            return fin
        }

        /**
         * Same steps as the preparator.Date overload, so changes to one should be mirrored in the
         * other.
         */
        fun getFormattedDate(date: MpDates?): String {
            if (date?.startDate == null) {
                return appContext.getString(R.string.unknown_date)
            }

            var startDateString = getNameForNamedDay(date.startDate!!) ?: fDATE.format(date.startDate!!)
            val timeStr = getTimeString(date.startDate!!, date.endDate)
            val durStr = if (date.endDate != null && !DateUtils.isSame(date.startDate!!, date.endDate!!))
                ", " + appContext.getString(R.string.duration_to_STRING_ARG, fDATE_NUMBERS.format(date.endDate!!)).toString()
            else
                ""

            if (startDateString.last() !in " ") {
                startDateString += " "
            }
            val fin = startDateString + timeStr + durStr
            return fin
        }

        /**
         * A null date gives an empty string, not the unknown-date text that the other overloads
         * return.
         */
        fun getFormattedDate(date: Date?): String {
            if (date == null) {
                return ""
            }

            val fin = fDEFAULT.format(date)
            return fin
        }

        /**
         * Only the first date is shown; the rest of the list is ignored.
         */
        fun getFormattedDate(dates: List<cz.jalmevel.cityguide.preparator.Date>): String {
            if (dates.isEmpty()) {
                return appContext.getString(R.string.unknown_date)
            }
            return getFormattedDate(dates.first())
        }

        /**
         * Without an end, returns plain HH:mm. When both minutes are zero, it uses hour-only
         * format plus the hours suffix. It returns empty when both ends lie on a day boundary, one
         * time when start and end share the hour and minute, "to" plus the end time when only the
         * start is on a boundary, and "from" plus the start time when only the end is. For
         * example, 9:30–11:00 gives " 09:30–11:00" and 9:00–17:00 gives " 09–17" plus the hours
         * text.
         */
        private fun getTimeString(date: Date, date2: Date? = null): String {
            if (date2 == null) {
                calendar.time = date
                return fTIME.format(date)
            }
            var cal1Minutes = ""
            var cal2Minutes = ""

            var prefix = ""
            var midfix = "–"
            var suffix = ""

            // Reads the fields of both dates through the shared calendar, one after the other.
            calendar.time = date
            val cal1Minutes2 = calendar.get(Calendar.MINUTE)
            val cal1Hours = calendar.get(Calendar.HOUR_OF_DAY)
            calendar.time = date2
            val cal2Minutes2 = calendar.get(Calendar.MINUTE)
            val cal2Hours = calendar.get(Calendar.HOUR_OF_DAY)

            var f = fTIME
            if (cal1Minutes2 == 0 && cal2Minutes2 == 0) {
                suffix = " " + appContext.getString(R.string.hours)
                f = fTIME_ONLY_H
            }
            // Checked after the format choice but returns before it is used, so all-day spans show
            // no time.
            if (DateUtils.isStartOrEndOfDay(date) && DateUtils.isStartOrEndOfDay(date2)) {
                return ""
            }

            calendar.time = date
            if (cal1Minutes2 == cal2Minutes2 && cal1Hours == cal2Hours) {
                cal1Minutes = f.format(date)
                cal2Minutes = ""
                prefix = ""
                midfix = ""
            } else {
                // With the start on a boundary, cal1Minutes stays empty, giving "to 17:00".
                if (DateUtils.isStartOrEndOfDay(date)) {
                    prefix = appContext.getString(R.string.to)
                    midfix = ""
                } else {
                    cal1Minutes = f.format(date)
                }
                calendar.time = date2
                if (DateUtils.isStartOrEndOfDay(date2)) {
                    prefix = appContext.getString(R.string.from)
                    midfix = ""
                } else {
                    cal2Minutes = f.format(date2)
                }
            }
            return "$prefix $cal1Minutes$midfix$cal2Minutes$suffix"
        }

        /**
         * Returns null for any other day, so callers fall back to fDATE.
         */
        private fun getNameForNamedDay(date: Date): String? {
            if (android.text.format.DateUtils.isToday(date.time)) {
                return appContext.getString(R.string.today)
            } else if (DateUtils.isTommorow(date)) {
                return appContext.getString(R.string.tomorrow)
            }
            return null
        }

        /**
         * Each initializer is handed to lazy below, so a format object is created only on its
         * first use.
         */
        private val fDefaultInitializer: () -> SimpleDateFormat = {
            SimpleDateFormat("dd.MM.yyyy HH:mm", localeCz)
        }

        private val fDateInitializer: () -> SimpleDateFormat = {
            SimpleDateFormat("EEEE d. M. yyyy", localeCz)
        }

        private val fDateNumbersInitializer: () -> SimpleDateFormat = {
            SimpleDateFormat("d. M. yyyy ve HH:mm", localeCz)
        }

        private val fTimeOnlyHInitializer: () -> SimpleDateFormat = {
            SimpleDateFormat("HH", localeCz)
        }

        private val fTimeInitializer: () -> SimpleDateFormat = {
            SimpleDateFormat("HH:mm", localeCz)
        }

        private val fDEFAULT: SimpleDateFormat by lazy(fDefaultInitializer)
        private val fDATE: SimpleDateFormat by lazy(fDateInitializer)
        private val fDATE_NUMBERS: SimpleDateFormat by lazy(fDateNumbersInitializer)
        private val fTIME_ONLY_H: SimpleDateFormat by lazy(fTimeOnlyHInitializer)
        private val fTIME: SimpleDateFormat by lazy(fTimeInitializer)

        /**
         * Returns null without a start date. A missing title becomes the event string, and a
         * missing text or place becomes empty, while a null end is passed through.
         */
        fun addToCalIntent(item: ItemFull, date: cz.jalmevel.cityguide.preparator.Date): Intent? {
            if (date.startDate == null) {
                return null
            }
            return IntentUtils.addToCalendar(
                    item.title ?: appContext.getString(R.string.event),
                    date.startDate!!,
                    date.endDate,
                    item.text ?: "",
                    item.place ?: "")
        }

        /**
         * Same as the ItemFull overload, with the place taken from item.location.
         */
        fun addToCalIntent(item: MPItem, date: MpDates): Intent? {
            if (date.startDate == null) {
                return null
            }
            return IntentUtils.addToCalendar(
                    item.title ?: appContext.getString(R.string.event),
                    date.startDate!!,
                    date.endDate,
                    item.text ?: "",
                    item.location?.place ?: "")
        }
    }
}
