/*
 * Stores the body of a promo response in the database through a new repository. The response must
 * be an ApiSuccessResponse, because the body is read through a cast.
 */
package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository
import cz.jalmevel.cityguide.preparator.CityguidePreparatorResponse
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse

internal class SavePromoResponse(private val resp: ApiResponse<CityguidePreparatorResponse>) {
    fun save() {
        CityguidePreparatorRepository().saveResponseToDB((resp as ApiSuccessResponse<CityguidePreparatorResponse>).body)
    }
}
