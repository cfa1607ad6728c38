package cz.jalmevel.cityguide.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import java.util.Date

/** A parking payment: what it pays for, its amount, the time it pays and its status (unpaid, pending, paid). */
@Parcelize
class MPLAPaymentRes(
    val id: String?,
    val text: String?,
    val amount: String?,
    val currency: String?,
    val paidFrom: Date?,
    val paidTill: Date?,
    val status: String?
) : Parcelable
