/*
 * Reads one MPLA payment by its string id with getMplaPayment. It returns MPLAPaymentRes, the same
 * type the payment-processing resource returns.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.model.MPLAPaymentRes
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource

/**
 * A resource class that is responsible for loading data from network.
 */
class MPLARepositoryGetMplaPaymentResource(id: String) : NetworkOnlyResource<MPLAPaymentRes>() {
    private val id = id
    override fun createCall(): LiveData<ApiResponse<MPLAPaymentRes>> {
        // The id is forwarded unchanged, and a new LiveData is obtained on each call.
        return CityguideClient.mplaInstance.getMplaPayment(id = id)
    }

}
