/*
 * Starts SMS registration by sending an SMSRegistrationReq to the registration client as a
 * network-only call that returns an SMSRegistrationResp.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.SMSRegistrationReq
import cz.jalmevel.cityguide.preparator.SMSRegistrationResp
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource

class SmsRegistrationRegistrationResource(private val smsRegistrationReq: SMSRegistrationReq) : NetworkOnlyResource<SMSRegistrationResp>() {
    override fun createCall(): LiveData<ApiResponse<SMSRegistrationResp>> {
        // The request is held by the instance and sent unchanged each time createCall builds the
        // call.
        return CityguideClient.smsRegistrationInstance.smsRegistration(smsRegistrationReq)
    }

}
