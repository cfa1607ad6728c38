package cz.jalmevel.cityguide.model

/** The payment card paired with MPLA (the parking payments); pan is the card's number as MPLA shows it. */
class MplaCard(val pan: String?)

/** The card's number with only its last four digits shown. */
fun MplaCard.getMaskedPan(): String? = pan?.let { "**** **** **** " + it.takeLast(4) }
