/*
 * Asks the server to remove one item by its numeric id through the mp client's deleteItem. The
 * reply is exposed as LiveData of an MPItemResponse.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.model.MPItemResponse
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource

/**
 * A resource class that is responsible for loading data from network.
 */
class MPItemsRepositoryDeleteItemResource(id: Long) : NetworkOnlyResource<MPItemResponse>() {
    private val id = id
    override fun createCall(): LiveData<ApiResponse<MPItemResponse>> {
        // The id is fixed at construction, so each instance can only target one item.
        return CityguideClient.mpInstance.deleteItem(id = id)
    }
}
