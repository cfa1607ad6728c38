package cz.jalmevel.cityguide.utils

import java.io.Serializable

/** A bank payment (a payment attribute's JSON value, QrCodeFragment): account "[prefix-]number/bank". */
data class PaymentInfo(
    val account: String?,
    val amount: Double?,
    val variableSymbol: String?,
    val message: String?
) : Serializable
