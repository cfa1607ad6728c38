package cz.jalmevel.cityguide.model

import java.util.UUID

/**
 * A parking payment of the offer item [paymentIndex] with the paired card [cardId]; [id] names the
 * request. The resource sends the card as pan and the item as index.
 */
class MPLAPaymentReq(val email: String?, val piggyback: String?, cardId: String?, paymentIndex: String?) {
    val id: String = UUID.randomUUID().toString()
    val pan: String? = cardId
    val index: String? = paymentIndex
}
