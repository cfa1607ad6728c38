package cz.jalmevel.cityguide.model

import android.graphics.Color
import java.util.Date

/** A payment of the e-shop, with its variable symbol as [paymentId]. */
class EshopPayment(
    val paymentId: String?,
    val amount: Double?,
    val refundAmount: Double?,
    val paymentState: PaymentState?,
    val createDate: Date?
)

enum class PaymentState(val text: String, val color: Int) {
    UNPAID("Nezaplaceno", Color.parseColor("#cb2020")),
    PAID("Zaplaceno", Color.parseColor("#519d2f")),
    CANCELED("Zrušeno", Color.parseColor("#616161")),
    REFUNDED("Vráceno", Color.parseColor("#f2c026"))
}
