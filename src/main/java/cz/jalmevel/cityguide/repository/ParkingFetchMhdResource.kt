/*
 * Network-only resource that passes any given URL to the general CityguideClient import call, so
 * the address, not this class, decides which preparator data comes back.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.CityguidePreparatorResponse
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource

/**
 * Fetches a preparator response from the given URL.
 */
class ParkingFetchMhdResource(private val url: String) : NetworkOnlyResource<CityguidePreparatorResponse>() {
    override fun createCall(): LiveData<ApiResponse<CityguidePreparatorResponse>> = CityguideClient.instance.import(url)
}
