/*
 * Network-only resource whose single call asks the eshop client to buy the entry with the given
 * id, yielding an EshopBuyRes wrapped in LiveData.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.model.EshopBuyRes
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource

class NiaBuyResource(val id: String) : NetworkOnlyResource<EshopBuyRes>() {
    override fun createCall(): LiveData<ApiResponse<EshopBuyRes>> = CityguideClient.eshopInstance.eshopBuy(id)
}
