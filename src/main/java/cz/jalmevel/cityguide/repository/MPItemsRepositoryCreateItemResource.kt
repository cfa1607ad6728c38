/*
 * Sends a new MPItem to the server. The item captured at construction is handed to the mp client's
 * createMPItem, and the MPItemResponse comes back wrapped in ApiResponse inside LiveData.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.model.MPItem
import cz.jalmevel.cityguide.model.MPItemResponse
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource

/**
 * A resource class that is responsible for loading data from network.
 */
class MPItemsRepositoryCreateItemResource(item: MPItem) : NetworkOnlyResource<MPItemResponse>() {
    private val item = item
    override fun createCall(): LiveData<ApiResponse<MPItemResponse>> {
        // The whole item object goes to createMPItem as given; no field is checked or filled in
        // here.
        return CityguideClient.mpInstance.createMPItem(item = item)
    }
}
