/*
 * Sends a verification code to the SMS registration service as a single network-only call, which
 * yields an SMSRegistrationResp and stores nothing locally.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.CodeVerifyReq
import cz.jalmevel.cityguide.preparator.SMSRegistrationResp
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource

class SmsRegistrationCodeVerifyResource(private val codeVerifyReq: CodeVerifyReq) : NetworkOnlyResource<SMSRegistrationResp>() {
    override fun createCall(): LiveData<ApiResponse<SMSRegistrationResp>> {
        // The request given to the constructor is forwarded unchanged, so each instance verifies
        // one fixed request.
        return CityguideClient.smsRegistrationInstance.verifyCode(codeVerifyReq)
    }

}
