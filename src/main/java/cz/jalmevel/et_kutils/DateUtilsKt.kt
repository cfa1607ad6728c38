package cz.jalmevel.et_kutils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The date formatted with [pattern] (see [FormatterUtils]).
 */
fun Date.toString(pattern: String): String = SimpleDateFormat(pattern, FormatterUtils.locale).format(this)

/**
 * The string parsed with [pattern], or null when it does not match.
 */
fun String.toDate(pattern: String): Date? = try {
    SimpleDateFormat(pattern, FormatterUtils.locale).parse(this)
} catch (e: ParseException) {
    null
}

fun Date.isTommorow(): Boolean = DateUtils.isTommorow(this)

fun Date.addXdays(addDays: Int): Date = DateUtils.addXdays(this, addDays)
