package cz.jalmevel.cityguide.model

import java.util.Date

/** MPLA's price offer for parking in a zone with a licence plate; piggyback goes back with the payment of one of its items. */
class MplaPriceRes(val list: MplaPriceList?, val piggyback: String?)

class MplaPriceList(val items: List<MplaItem>?)

/** One price: parking from [from] to [to] for [price] [currency]; [index] names it in the payment. */
class MplaItem(val label: String?, val from: Date?, val to: Date?, val price: String?, val currency: String?, val index: Int?)
