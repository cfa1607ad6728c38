package cz.jalmevel.cityguide.model

/**
 * An item of the e-shop: what it is and its price (whole crowns). One that asks for the national identity
 * ([niaRequired]) is bought by its id; another is paid by its amount and variable symbol.
 */
class EshopItem(
    val id: String,
    val title: String?,
    val description: String?,
    val amount: Int?,
    val variableSymbol: String?,
    val niaRequired: Boolean?
)

class EshopDetailRes(val eshopItem: EshopItem?)

class EshopPayReq(val amount: Int, val variableSymbol: String)

/** The payment a purchase or a payment made. */
class EshopBuyRes(val payment: EshopPayment?)

class EshopCustomPaymentRes(val payments: List<EshopPayment>?)
