package cz.jalmevel.cityguide.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import java.util.Date

/** A time span (a parking payment's validity, a marketplace item's dates). */
@Parcelize
class MpDates(val startDate: Date?, val endDate: Date?) : Parcelable
