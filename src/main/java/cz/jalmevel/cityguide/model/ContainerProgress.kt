/*
 * Works out the next emptying of a container from a start date and a period in days, both kept as
 * JSON strings. daysToNextEmpting compares them with the current time, and nextEmptingDateString
 * passes that count and today's date to addXdays for display. It is Serializable, so it can be
 * passed whole between components.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.addXdays
import cz.jalmevel.et_kutils.toDate
import cz.jalmevel.et_kutils.toString
import java.io.Serializable
import java.util.Date
import java.util.concurrent.TimeUnit

data class ContainerProgress(

        @Json(name = "start_date")
        val startDateStr: String?,

        @Json(name = "period")
        val period: String?
): Serializable {

        val nextEmptingDateString: String
                get() {
                        val actualDate = Date()
                        val days = daysToNextEmpting
                        val date = addXdays(actualDate, days)?.toString(FormatterUtils.FMT_DD_MM_YYYY)
                        return "vyprazdnění: $date"
                }

        val daysToNextEmpting: Int
                get() {
                        val per = period?.toInt()
                        val starDate = startDateStr?.toDate(FormatterUtils.FMT_DD_MM_YYYY)
                        return if (starDate != null && per != null) {
                                val actualDate = Date()
                                val diff = actualDate.time - starDate.time
                                // Whole days are truncated, so 10 days 5 hours counts as 10, and a
                                // period of 7 then gives 7 - 10 % 7 = 4 days. On an exact multiple
                                // of the period, the result is the full period, not 0.
                                val diffInDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS).toInt()
                                // days left in the current period cycle counted from the start date
                                per - diffInDays % per
                        } else {
                                // If the start date or period is missing, the count is 0, so the
                                // displayed date is today.
                                0
                        }
                }
}
