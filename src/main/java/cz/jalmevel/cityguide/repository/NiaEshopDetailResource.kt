/*
 * Network-only resource that requests eshop detail for the given id through the eshop client
 * instance and exposes the ApiResponse as LiveData.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.model.EshopDetailRes
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource

class NiaEshopDetailResource(val id: String) : NetworkOnlyResource<EshopDetailRes>() {
    override fun createCall(): LiveData<ApiResponse<EshopDetailRes>> = CityguideClient.eshopInstance.eshopDetail(id)
}
