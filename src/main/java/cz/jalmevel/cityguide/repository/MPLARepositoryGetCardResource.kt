/*
 * Looks up an MplaCard by a string handle id through the mpla client's card call, exposing the
 * result as LiveData of an ApiResponse.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.model.MplaCard
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource

/**
 * A resource class that is responsible for loading data from network.
 */
class MPLARepositoryGetCardResource(handleId: String) : NetworkOnlyResource<MplaCard>() {
    private val handleId = handleId
    override fun createCall(): LiveData<ApiResponse<MplaCard>> {
        // The handle id is passed by name and unchanged.
        return CityguideClient.mplaInstance.card(handleId = handleId)
    }
}
