/*
 * Network-only resource that posts an EshopPayReq with the amount and variable symbol through the
 * eshopWithoutNia client, unlike the buy and detail calls, and types the response as EshopBuyRes.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.model.EshopBuyRes
import cz.jalmevel.cityguide.model.EshopPayReq
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource

class NiaPayResource(val amount: Int, val variableSymbol: String) : NetworkOnlyResource<EshopBuyRes>() {
    override fun createCall(): LiveData<ApiResponse<EshopBuyRes>> = CityguideClient.eshopWithoutNia.eshopPay(EshopPayReq(amount, variableSymbol))
}
