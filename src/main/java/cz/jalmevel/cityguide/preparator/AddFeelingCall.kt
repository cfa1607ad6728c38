/*
 * Sends one feeling report as a network-only resource: the constructor keeps the report fields,
 * and createCall packs them into a FeelingReq and posts it as JSON through the feelings client.
 */
package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData

import cz.jalmevel.cityguide.model.FeelingImage
import cz.jalmevel.cityguide.model.FeelingReq
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource

import okhttp3.ResponseBody

class AddFeelingCall constructor(
    private val age: Int?,
    private val description: String?,
    private val feelingTypeId: Int,
    private val gender: String?,
    private val image: FeelingImage?,
    private val latitude: Double,
    private val longitude: Double
) : NetworkOnlyResource<ResponseBody>() {

    override fun createCall(): LiveData<ApiResponse<ResponseBody>> {
        // The arguments are passed by position, so their order must match FeelingReq's constructor
        // parameters.
        val reqBody = FeelingReq(age, description, feelingTypeId, gender, image, latitude, longitude)
        return CityguideClient.feelingsInstance.addFeelingJson(reqBody)
    }
}
