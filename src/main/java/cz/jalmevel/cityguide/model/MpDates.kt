package cz.jalmevel.cityguide.model

import java.util.Date

/** A time span (a parking payment's validity, a marketplace item's dates). */
class MpDates(val startDate: Date?, val endDate: Date?)
