/*
 * Unpacks an MPLAPaymentReq into separate arguments for processMplaPayment and returns its
 * MPLAPaymentRes as LiveData.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.model.MPLAPaymentReq
import cz.jalmevel.cityguide.model.MPLAPaymentRes
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource

/**
 * A resource class that is responsible for loading data from network.
 */
class MPLARepositoryProcessMplaPaymentResource(mplaReq: MPLAPaymentReq) : NetworkOnlyResource<MPLAPaymentRes>() {
    private val mplaReq = mplaReq
    override fun createCall(): LiveData<ApiResponse<MPLAPaymentRes>> {
        // The request's id feeds both the id and reqId arguments.
        val id = mplaReq.id
        val reqId = mplaReq.id
        // Null optional fields become empty strings. For example, a request with pan = null sends
        // "" for pan, while non-null values pass through unchanged.
        val email = mplaReq.email ?: ""
        val piggyback = mplaReq.piggyback ?: ""
        val pan = mplaReq.pan ?: ""
        val index = mplaReq.index ?: ""
        // The arguments are positional in the order id, reqId, email, piggyback, pan, index, and
        // they must match processMplaPayment's parameter order.
        return CityguideClient.mplaInstance.processMplaPayment(id, reqId, email, piggyback, pan, index)
    }

}
