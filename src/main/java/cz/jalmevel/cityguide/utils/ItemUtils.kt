/*
 * Builds a Czech-formatted date subtitle for an item. getRelevantDates drops dates that ended
 * before today and sorts the rest by start. getDateSubtitleString formats the first remaining date
 * and may add the last one's end day. The words "today" and "tomorrow" come from resources and
 * replace the "E d. M." weekday format.
 */
package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.Date
import cz.jalmevel.et_kutils.appContext
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.joda.time.LocalDateTime
import unnamed.isSameDayAs
import unnamed.isToday
import unnamed.isTomorrow

class ItemUtils {
    companion object {
        fun getRelevantDates(itemDates: List<Date>?): List<Date>? {
            // Only hour and minute are zeroed, so the current seconds and milliseconds remain in
            // this cutoff.
            val currentDateStartDay = LocalDateTime.now().withHourOfDay(0).withMinuteOfHour(0)
            // A date with an end is kept if the end is after the cutoff. Without an end, its start
            // day's 23:59:59 is compared instead, and a date with neither is dropped. For example,
            // a start of yesterday 10:00 with no end becomes yesterday 23:59:59, which is not
            // after today's cutoff, so it is dropped. sortedBy puts null starts first.
            return itemDates?.filter { date ->
                date.endDate?.let { endDate ->
                    LocalDateTime.fromDateFields(endDate).isAfter(currentDateStartDay)
                } ?: date.startDate?.let { startDate ->
                    LocalDateTime.fromDateFields(
                        Calendar.getInstance().apply {
                            // Calendar uses the device's default time zone and locale.
                            time = startDate
                            set(Calendar.HOUR_OF_DAY, 23)
                            set(Calendar.MINUTE, 59)
                            set(Calendar.SECOND, 59)
                        }.time
                    ).isAfter(currentDateStartDay)
                } ?: false
            }?.sortedBy { it.startDate }
        }
        fun getDateSubtitleString(dates: List<Date>?): String? {
            val relDates = getRelevantDates(dates)
            val firstDate = relDates?.firstOrNull()
            val lastDate = relDates?.lastOrNull()
            val firstStartDate = firstDate?.startDate
            val firstEndDate = firstDate?.endDate
            val lastStartDate = lastDate?.startDate
            val lastEndDate = lastDate?.endDate

            // A missing start or end on the first or last relevant date, or an empty list, gives
            // no subtitle.
            if (firstDate == null || lastDate == null || firstStartDate == null || firstEndDate == null || lastStartDate == null || lastEndDate == null) return null

            // For a one-day first date the result is, for example, "today" + the "from 18:00 to
            // 20:00" string + ", " + the "to 5. 6." string. The last part appears only when the
            // last date ends on a different day from the first start.
            return if (firstStartDate.isSameDayAs(firstEndDate)) {
                var name = if (firstStartDate.isToday()) appContext.getString(R.string.today) else if (firstStartDate.isTomorrow()) appContext.getString(R.string.tomorrow) else "${SimpleDateFormat("E d. M.", Locale("cs", "CZ")).format(firstStartDate)} "
                val timeDuration = SimpleDateFormat("HH:mm", Locale("cs", "CZ")).let { appContext.getString(R.string.from_SRING_ARG_to_STRING_ARG, it.format(firstStartDate), it.format(firstEndDate)) }
                val moreDays = if (!firstStartDate.isSameDayAs(lastEndDate)) ", ${appContext.getString(R.string.duration_to_STRING_ARG, SimpleDateFormat("d. M.", Locale("cs", "CZ")).format(lastEndDate))}" else ""
                name + timeDuration + moreDays
            } else {
                // In the multi-day branch only the first date is used: its start day and time,
                // then its end day and time, each through its own string resource.
                val startName = if (firstStartDate.isToday()) appContext.getString(R.string.today) else if (firstStartDate.isTomorrow()) appContext.getString(R.string.tomorrow) else SimpleDateFormat("E d. M.", Locale("cs", "CZ")).format(firstStartDate)
                val startTime = SimpleDateFormat("HH:mm", Locale("cs", "CZ")).let { appContext.getString(R.string.in_STRING_ARG_to, it.format(firstStartDate)) }
                val endName = if (firstEndDate.isToday()) appContext.getString(R.string.today) else if (firstEndDate.isTomorrow()) appContext.getString(R.string.tomorrow) else SimpleDateFormat("E d. M.", Locale("cs", "CZ")).format(firstEndDate)
                val endTime = SimpleDateFormat("HH:mm", Locale("cs", "CZ")).let { appContext.getString(R.string.in_STRING_ARG, it.format(firstEndDate)) }

                startName + startTime + endName + endTime
            }
        }
    }
}
