/*
 * Each method returns the LiveData of a resource for one SMS alert request. topics() builds a
 * NetworkOnlyResource inline around CityguideClient.smsRegistrationInstance.topics(), and the
 * other three pass their request to their own resource class.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.CodeVerifyReq
import cz.jalmevel.cityguide.preparator.SMSRegistrationError
import cz.jalmevel.cityguide.preparator.SMSRegistrationReq
import cz.jalmevel.cityguide.preparator.SMSRegistrationResp
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.network.vo.Resource

/** SMS alerts (SMSRegistrationFragment): the topics, the registration, its code's verification and its deletion. */
class SMSRegistrationRepository {
    /**
     * Every call builds a new resource and a new request, so an observer of an earlier LiveData
     * never gets this call's result.
     */
    fun topics(): LiveData<Resource<SMSRegistrationResp>> = object : NetworkOnlyResource<SMSRegistrationResp>() {
        override fun createCall() = CityguideClient.smsRegistrationInstance.topics()
    }.asLiveData()

    fun registration(req: SMSRegistrationReq): LiveData<Resource<SMSRegistrationResp>> = SmsRegistrationRegistrationResource(req).asLiveData()

    fun codeVerify(req: CodeVerifyReq): LiveData<Resource<SMSRegistrationResp>> = SmsRegistrationCodeVerifyResource(req).asLiveData()

    /**
     * Takes the same CodeVerifyReq as codeVerify, but its result is an SMSRegistrationError rather
     * than a registration response.
     */
    fun logout(req: CodeVerifyReq): LiveData<Resource<SMSRegistrationError>> = SmsRegistrationLogoutResource(req).asLiveData()
}
