/*
 * Loads MP items for a slug name. A flag fixed at construction chooses between the general list
 * and the user-specific list, and both return MPItemsResponse.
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
class MPItemsRepositoryFetchMpItemsResource(isForUser: Boolean, slugname: String) : NetworkOnlyResource<MPItemsResponse>() {
    private val slugname = slugname
    private val isForUser = isForUser
    override fun createCall(): LiveData<ApiResponse<MPItemsResponse>> {
        // For example, isForUser = false with slug "x" calls getMPItems("x"), while true calls
        // getMPItemsForUser("x") with the same slug.
        if (!isForUser) {
            return CityguideClient.mpInstance.getMPItems(slugname = slugname)
        }
        return CityguideClient.mpInstance.getMPItemsForUser(slugname = slugname)
    }
}
