package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.CityguidePreparatorResponse
import cz.jalmevel.et_kutils.network.vo.Resource

/** The MHD stops (and parking spots) of a map layer, from a feed URL. */
object MhdRepository {
    fun fetchMhd(url: String): LiveData<Resource<CityguidePreparatorResponse>> =
        MhdRepositoryFetchMhdResource(url).asLiveData()
}
