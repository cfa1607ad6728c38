/*
 * Loads preparator data from a given URL through the main client's import call, returning
 * CityguidePreparatorResponse wrapped in ApiResponse inside LiveData.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.CityguidePreparatorResponse
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource

/**
 * A resource class that is responsible for loading data from network.
 */
class MhdRepositoryFetchMhdResource(url: String) : NetworkOnlyResource<CityguidePreparatorResponse>() {
    private val url = url
    override fun createCall(): LiveData<ApiResponse<CityguidePreparatorResponse>> {
        // This call uses CityguideClient.instance rather than the editor, mp or mpla clients that
        // the other resources use.
        return CityguideClient.instance.import(url = url)
    }
}
