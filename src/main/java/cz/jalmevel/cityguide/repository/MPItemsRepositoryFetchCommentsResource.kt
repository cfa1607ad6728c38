/*
 * Fetches the comment list for the item with the given id through getComments. It returns
 * MpCommentsRes, the same type that sending a comment produces.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.model.MpCommentsRes
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource

/**
 * A resource class that is responsible for loading data from network.
 */
class MPItemsRepositoryFetchCommentsResource(id: Long) : NetworkOnlyResource<MpCommentsRes>() {
    private val id = id
    override fun createCall(): LiveData<ApiResponse<MpCommentsRes>> {
        // Only the numeric id is sent, so one instance always fetches comments for a single item.
        return CityguideClient.mpInstance.getComments(id = id)
    }
}
