/*
 * Loads MP items from a URL supplied by the caller instead of a slug name. It returns the same
 * MPItemsResponse type as the slug-based fetch.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.model.MPItemsResponse
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource

/**
 * A resource class that is responsible for loading data from network.
 */
class MPItemsRepositoryFetchMpItemsCustomUrlResource(customUrl: String) : NetworkOnlyResource<MPItemsResponse>() {
    private val customUrl = customUrl
    override fun createCall(): LiveData<ApiResponse<MPItemsResponse>> {
        // The custom URL is forwarded untouched to getMPItemsCustomUrl, so it must already be
        // complete.
        return CityguideClient.mpInstance.getMPItemsCustomUrl(customUrl = customUrl)
    }
}
