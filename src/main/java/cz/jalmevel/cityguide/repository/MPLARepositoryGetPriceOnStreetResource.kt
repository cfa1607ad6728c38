/*
 * Asks the mpla client for a price for a place and a plate. Both strings are stored at
 * construction and passed to getPriceOnScreet.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.model.MplaPriceRes
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource

/**
 * A resource class that is responsible for loading data from network.
 */
class MPLARepositoryGetPriceOnStreetResource(place: String, plate: String ) : NetworkOnlyResource<MplaPriceRes>() {
    private val place = place
    private val plate = plate
    override fun createCall(): LiveData<ApiResponse<MplaPriceRes>> {
        // Named arguments keep place and plate from being swapped, which matters because both are
        // plain strings.
        return CityguideClient.mplaInstance.getPriceOnScreet(place = place, plate = plate)
    }

}
