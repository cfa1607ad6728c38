/*
 * A facade over the parking payments. Each method wraps its arguments in a resource object and
 * returns its LiveData of Resource.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.model.MPLAPaymentReq
import cz.jalmevel.cityguide.model.MPLAPaymentRes
import cz.jalmevel.cityguide.model.MplaCard
import cz.jalmevel.cityguide.model.MplaPriceRes
import cz.jalmevel.cityguide.model.PermissionLinkRes
import cz.jalmevel.et_kutils.network.vo.Resource

/** The parking payments (MPLA). */
object MPLARepository {
    /**
     * The place and plate are passed unchanged to the resource.
     */
    fun getPriceOnStreet(place: String, plate: String): LiveData<Resource<MplaPriceRes>> =
        MPLARepositoryGetPriceOnStreetResource(place, plate).asLiveData()

    /**
     * Takes the whole payment request object rather than separate fields.
     */
    fun processMplaPayment(req: MPLAPaymentReq): LiveData<Resource<MPLAPaymentRes>> =
        MPLARepositoryProcessMplaPaymentResource(req).asLiveData()

    fun getMplaPayment(id: String): LiveData<Resource<MPLAPaymentRes>> =
        MPLARepositoryGetMplaPaymentResource(id).asLiveData()

    fun getCard(handleId: String): LiveData<Resource<MplaCard>> =
        MPLARepositoryGetCardResource(handleId).asLiveData()

    /**
     * The magic flag is handed on unchanged with the e-mail.
     */
    fun getPermissionLink(email: String, magic: Boolean): LiveData<Resource<PermissionLinkRes>> =
        MPLARepositoryGetPermissionLinkResource(email, magic).asLiveData()
}
