/*
 * Saves the promo response on the IO dispatcher first, so the item is stored before any
 * navigation. It then takes the first item of the body's entities and, unless the activity is
 * finishing, switches to the main dispatcher to open its detail.
 */
package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.preparator.CityguidePreparatorResponse
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class HandlePromoResponse(private val resp: ApiResponse<CityguidePreparatorResponse>, private val activity: MainActivity) {
    suspend fun run() {
        withContext(Dispatchers.IO) {
            SavePromoResponse(resp).save()
        }
        (resp as ApiSuccessResponse<CityguidePreparatorResponse>).body.entities?.item?.first()?.let { item ->
            if (!activity.isFinishing) {
                withContext(Dispatchers.Main) {
                    NavigatePromoItem(item, activity).navigate()
                }
            }
        }
    }
}
