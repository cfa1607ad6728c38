package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.preparator.Date

/**
 * Orders by the first relevant start date, then by the last relevant end date
 * (falling back to the first start date).
 */
fun compareDates(a: List<Date>, b: List<Date>): Int {
    val aRelDates = ItemUtils.getRelevantDates(a)
    val bRelDates = ItemUtils.getRelevantDates(b)
    val aTime = aRelDates?.firstOrNull()?.startDate?.time ?: Long.MIN_VALUE
    val bTime = bRelDates?.firstOrNull()?.startDate?.time ?: Long.MIN_VALUE
    return if (aTime == bTime) {
        // When both first starts are equal, the tie is broken by the last relevant end date, or by
        // the first start if that end is null.
        val aLastStartTime =
            aRelDates?.lastOrNull()?.endDate?.time ?: aRelDates?.firstOrNull()?.startDate?.time
            ?: Long.MIN_VALUE
        val bLastStartTime =
            bRelDates?.lastOrNull()?.endDate?.time ?: bRelDates?.firstOrNull()?.startDate?.time
            ?: Long.MIN_VALUE
        val diff = aLastStartTime.compareTo(bLastStartTime).toLong()
        // The difference is reduced to -1, 0 or 1 instead of being returned as a Long.
        if (diff > 0) 1 else if (diff == 0L) 0 else -1
    } else if (aTime > bTime) 1 else -1
}
