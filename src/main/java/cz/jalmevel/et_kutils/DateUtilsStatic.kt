@file:JvmName("DateUtilsStaticKt")

package cz.jalmevel.et_kutils

import java.util.Date

/**
 * Top-level forms of [DateUtils] members that some callers use.
 */
fun isBefore(date: Date, compareDate: Date = Date(), addDays: Int = 0): Boolean =
    DateUtils.isBefore(date, compareDate, addDays)

fun addXdays(date: Date, addDays: Int): Date = DateUtils.addXdays(date, addDays)
