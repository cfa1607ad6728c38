/*
 * Builds Czech display text for an optional start and end Date, with string() choosing one of five
 * layouts by DateFormat. Each layout combines a day label (the words for today or tomorrow, or a
 * Czech-locale pattern) with a time phrase that depends on which endpoints exist and whether they
 * fall at midnight. isContinuous checks a three-entry date list and compressedContinuous reduces
 * it to its first start and last end. Day arithmetic uses one Calendar held by the companion
 * object; each helper sets its time before reading it. When both dates are null, every layout
 * returns the app's unknown-date string resource.
 */
package unnamed

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.DateUtils
import cz.jalmevel.et_kutils.appContext

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

class DateConverter {

    /**
     * Selects the layout in string(). Only releaseDate leaves out times entirely, and the two
     * Continuous variants give each endpoint its own time.
     */
    enum class DateFormat {
        shortWithTime, shortWithTimeContinuous, longWithTime, longWithTimeContinuous, releaseDate
    }

    /**
     * SimpleDateFormat patterns and the Czech words placed into the output. The pattern H:mm gives
     * a 24-hour time without a leading zero on the hour, such as 9:05.
     */
    object Format {
        const val time = "H:mm"
        const val dayShort = "E d. M."
        const val dayLong = "d. M. yyyy"
        const val dayLongWithDayName = "EEEE d. M. yyyy"
        const val today = "dnes"
        const val tomorrow = "zítra"
        const val lastsTo = "trvá do"
        const val from = "od"
        const val to = "do"
        const val until = "až"
        const val always = "vždy"
        const val wholeDay = "po celý den"
    }

    companion object {
        /**
         * This Calendar is shared by isDayAfter, addXdays and isStartOrEndOfDay. Each of them
         * assigns time first, so no value carries over between calls. Calendar.getTime returns a
         * new Date, so callers never hold the calendar's own state.
         */
        val calendar: Calendar = GregorianCalendar.getInstance()

        /**
         * Sends the two dates to the formatter for the chosen layout. If no format is given, it
         * uses shortWithTime.
         */
        fun string(startDate: Date?, endDate: Date?, format: DateFormat = DateFormat.shortWithTime): String =
            when (format) {
                DateFormat.longWithTime -> longStringWithTime(startDate, endDate)
                DateFormat.longWithTimeContinuous -> longContinuousStringWithTime(startDate, endDate)
                DateFormat.shortWithTime -> shortStringWithTime(startDate, endDate)
                DateFormat.shortWithTimeContinuous -> shortContinuousStringWithTime(startDate, endDate)
                DateFormat.releaseDate -> longString(startDate, endDate)
            }

        /**
         * True only for exactly three entries with all six fields non-null, where at least one
         * inner boundary is midnight. The middle entry must also start the day after the first
         * starts and end the day before the last ends. Example: first starts Fri 18:00, middle
         * runs Sat to Sat, last ends Sun; Fri 18:00 + 1 day is Sat, and Sun − 1 day is Sat, so the
         * result is true.
         */
        fun isContinuous(dates: List<cz.jalmevel.cityguide.preparator.Date>): Boolean {
            if (dates.size != 3) return false
            val firstDateStart = dates.firstOrNull()?.startDate
            val firstDateEnd = dates.firstOrNull()?.endDate
            val endDayStart = dates.lastOrNull()?.startDate
            val endDayEnd = dates.lastOrNull()?.endDate
            // Direct indexing is in range because the size check above guarantees three entries.
            val middleDayStart = dates[1].startDate
            val middleDayEnd = dates[1].endDate

            if (firstDateStart != null && firstDateEnd != null
                && endDayStart != null && endDayEnd != null
                && middleDayStart != null && middleDayEnd != null
            ) {
                // Four non-midnight inner boundaries mean the entries do not join across midnight,
                // so the list is not treated as continuous.
                if (!firstDateEnd.isMidnight() && !middleDayStart.isMidnight() &&
                    !middleDayEnd.isMidnight() && !endDayStart.isMidnight()
                ) {
                    return false
                }
                // Both shifts keep the time of day. Only the calendar day is compared afterwards.
                val startDayWithOneDay = addXdays(firstDateStart, 1)
                val endDayMinusOneDay = addXdays(endDayEnd, -1)
                return (middleDayStart isSameDayAs startDayWithOneDay) && (middleDayEnd isSameDayAs endDayMinusOneDay)
            }

            return false
        }

        /**
         * Returns a new list holding the first entry's start and the last entry's end. It returns
         * null for any size other than three or when either end is missing. It does not check
         * continuity itself.
         */
        fun compressedContinuous(dates: List<cz.jalmevel.cityguide.preparator.Date>): MutableList<java.util.Date>? {
            if (dates.size != 3) return null
            val temp = mutableListOf<java.util.Date>()
            val first = dates.firstOrNull()?.startDate
            val last = dates.lastOrNull()?.endDate
            if (first != null && last != null) {
                temp.add(first)
                temp.add(last)
                return temp
            }
            return null
        }

        /**
         * A null pattern falls back to dayLong. The Czech locale makes E and EEEE produce Czech
         * day names. A new formatter is made on each call.
         */
        private fun dateFormatter(format: String?) = SimpleDateFormat(format ?: Format.dayLong, Locale("cs", "CZ"))

        /**
         * Returns null for a null date. The time-string builders depend on this null to tell which
         * endpoints are missing.
         */
        private fun string(date: Date?, format: String?): String? {
            return date?.let { dateFormatter(format).format(it) }
        }

        /**
         * Example for the same day: "dnes 9:00-11:00". When the days differ, the time phrase
         * follows the start day and is followed by "trvá do" and the end day.
         */
        private fun shortStringWithTime(startDate: Date?, endDate: Date?) =
            when {
                startDate != null && endDate != null -> {
                    when {
                        startDate isSameDayAs endDate -> {
                            val dayString = shortDateString(startDate)
                            val time = shortTimeString(startDate, endDate)
                            "$dayString $time"
                        }
                        else -> {
                            val startString = shortDateString(startDate)
                            val endString = shortDateString(endDate)
                            val sTime = shortTimeString(startDate, endDate)
                            "$startString $sTime, ${Format.lastsTo} $endString"
                        }
                    }
                }
                startDate != null -> {
                    val dayString = shortDateString(startDate)
                    val time = shortTimeString(startDate, null)
                    "$dayString $time"
                }
                endDate != null -> {
                    val dayString = shortDateString(endDate)
                    val time = shortTimeString(null, endDate)
                    "$dayString $time"
                }
                else -> appContext.getString(R.string.unknown_date)
            }

        /**
         * When the days differ, the text reads "<start day> až <end day> vždy <time phrase>", with
         * one shared time range for every day.
         */
        private fun longStringWithTime(startDate: Date?, endDate: Date?) =
            when {
                startDate != null && endDate != null ->
                    when {
                        startDate isSameDayAs endDate -> {
                            val dayString = longDateString(startDate)
                            val time = longTimeString(startDate, endDate)
                            "$dayString $time"
                        }
                        else -> {
                            val startString = longDateString(startDate)
                            val endString = longDateString(endDate)
                            val sTime = longTimeString(startDate, endDate)
                            "$startString ${Format.until} $endString ${Format.always} $sTime"
                        }
                    }
                startDate != null -> {
                    val dayString = longDateString(startDate)
                    val time = longTimeString(startDate, null)
                    "$dayString $time"
                }
                endDate != null -> {
                    val dayString = longDateString(endDate)
                    val time = longTimeString(null, endDate)
                    "$dayString $time"
                }
                else -> appContext.getString(R.string.unknown_date)
            }


        /**
         * The release layout shows only dates. The same day or a missing end gives a single date,
         * and two different days are joined by "až".
         */
        private fun longString(startDate: Date?, endDate: Date?) =
            when {
                startDate != null -> {
                    if (endDate != null) {
                        if (startDate isSameDayAs endDate) {
                            longDateString(startDate)
                        } else {
                            val startString = longDateString(startDate)
                            val endString = longDateString(endDate)
                            "$startString ${Format.until} $endString"
                        }
                    } else {
                        longDateString(startDate)
                    }
                }
                endDate != null -> longDateString(endDate)
                else -> appContext.getString(R.string.unknown_date)
            }

        /**
         * Each endpoint gets its own time. longTimeString is called with the other side null, so
         * the start gives "od H:mm" and the end gives "do H:mm", or "po celý den" at midnight.
         */
        private fun longContinuousStringWithTime(startDate: Date?, endDate: Date?): String {
            return if (startDate != null && endDate != null) {
                val startString = longDateString(startDate)
                val endString = longDateString(endDate)
                val startTime = longTimeString(startDate, null)
                val endTime = longTimeString(null, endDate)
                "$startString $startTime ${Format.until} $endString $endTime"
            } else {
                appContext.getString(R.string.unknown_date)
            }
        }

        private fun shortContinuousStringWithTime(startDate: Date?, endDate: Date?): String {
            return if (startDate != null && endDate != null) {
                val startString = shortDateString(startDate)
                val endString = shortDateString(endDate)
                // The date labels here are short, but the time phrases come from longTimeString.
                val startTime = longTimeString(startDate, null)
                val endTime = longTimeString(null, endDate)
                "$startString $startTime ${Format.until} $endString $endTime"
            } else {
                appContext.getString(R.string.unknown_date)
            }
        }

        /**
         * Example: today gives "dnes", tomorrow gives "zítra", and any other day is formatted as a
         * short Czech day name followed by d. M.
         */
        private fun shortDateString(date: Date): String {
            return if (date.isToday()) {
                Format.today
            } else if (date.isTomorrow()) {
                Format.tomorrow
            } else {
                dateFormatter(Format.dayShort).format(date)
            }
        }

        /**
         * Today and tomorrow get their word followed by the full date, such as "dnes 5. 3. 2024".
         * Other days get the full day name in place of the word.
         */
        private fun longDateString(date: Date): String {
            return if (date.isToday()) {
                val dateString = dateFormatter(Format.dayLong).format(date).toString()
                "${Format.today} $dateString"
            } else if (date.isTomorrow()) {
                val dateString = dateFormatter(Format.dayLong).format(date).toString()
                "${Format.tomorrow} $dateString"
            } else {
                dateFormatter(Format.dayLongWithDayName).format(date).toString()
            }
        }

        /**
         * Both present: both at midnight gives "po celý den", only start at midnight gives "do
         * 17:00", only end at midnight gives "od 9:00", and otherwise "od 9:00 do 17:00". Only
         * start or only end gives a single od/do phrase, or "po celý den" at midnight. Neither
         * gives an empty string. The !! operators hold because string() is non-null only for a
         * non-null date.
         */
        private fun longTimeString(startDate: Date?, endDate: Date?) =
            string(startDate, Format.time)?.let { startString ->
                string(endDate, Format.time)?.let { endString ->
                    when {
                        startDate!!.isMidnight() -> {
                            if (!endDate!!.isMidnight()) "${Format.to} $endString" else Format.wholeDay
                        }
                        endDate!!.isMidnight() -> "${Format.from} $startString"
                        else -> "${Format.from} $startString ${Format.to} $endString"
                    }
                }
                    ?: if (!startDate!!.isMidnight()) "${Format.from} $startString" else Format.wholeDay
            }
                ?: string(endDate, Format.time)?.let {
                    if (endDate!!.isMidnight()) Format.wholeDay else "${Format.to} $it"
                }
                ?: ""

        /**
         * Same branches as longTimeString, except when neither time is at midnight. Then the
         * result is "9:00-17:00", collapsing to "9:00" when both format the same.
         */
        private fun shortTimeString(startDate: Date?, endDate: Date?) =
            string(startDate, Format.time)?.let { startString ->
                string(endDate, Format.time)?.let { endString ->
                    when {
                        startDate!!.isMidnight() -> {
                            if (!endDate!!.isMidnight()) "${Format.to} $endString" else Format.wholeDay
                        }
                        endDate!!.isMidnight() -> "${Format.from} $startString"
                        else -> if (startString.equals(endString)) startString else "$startString-$endString"
                    }
                }
                    ?: if (!startDate!!.isMidnight()) "${Format.from} $startString" else Format.wholeDay
            }
                ?: string(endDate, Format.time)?.let {
                    if (endDate!!.isMidnight()) Format.wholeDay else "${Format.to} $it"
                }
                ?: ""

        /**
         * Porovná daný datum jestli je dnešní den + addDays
         */
        @Deprecated(message = "Pouzivej DateUtils z et-kutils")
        fun isDayAfter(date: Date, addDays: Int, compareDate: Date = Date()): Boolean {
            // Compares day of year and year of date with compareDate shifted by addDays. Example:
            // compareDate 31 Dec with addDays 1 matches 1 Jan of the next year because the year is
            // compared too.
            calendar.time = date
            val dateDayOfYear = calendar.get(Calendar.DAY_OF_YEAR)
            val dateYear = calendar.get(Calendar.YEAR)
            calendar.time = compareDate
            calendar.add(Calendar.DATE, addDays)
            val tommorowDayOfYear = calendar.get(Calendar.DAY_OF_YEAR)
            val tommorowYear = calendar.get(Calendar.YEAR)
            return dateDayOfYear == tommorowDayOfYear && dateYear == tommorowYear
        }

        @Deprecated(message = "Pouzivej DateUtils z et-kutils")
        fun addXdays(date: Date, addDays: Int): Date {
            // Calendar.DATE addition rolls over months and years while keeping the time. For
            // example, 31 Jan 10:00 + 1 gives 1 Feb 10:00, and a negative count moves backwards.
            calendar.time = date
            calendar.add(Calendar.DATE, +addDays)
            return calendar.time
        }

        @Deprecated(message = "Pouzivej DateUtils z et-kutils")
        fun isStartOrEndOfDay(date: Date): Boolean {
            calendar.time = date
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            val min = calendar.get(Calendar.MINUTE)

            val isDayStart = hour == 0 && min == 0
            val isDayEnd = (hour == 23 && min == 59)

            return isDayStart || isDayEnd
        }

        @Deprecated(message = "Pouzivej DateUtils z et-kutils")
        fun getStartOfDay(date: Date): Date = DateUtils.getStartOfDay(date)
    }
}
