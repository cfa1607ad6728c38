/*
 * Asks the SMS registration service to log out as a network-only call, sending the same
 * CodeVerifyReq type used for code verification.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.CodeVerifyReq
import cz.jalmevel.cityguide.preparator.SMSRegistrationError
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource

class SmsRegistrationLogoutResource(private val codeVerifyReq: CodeVerifyReq) : NetworkOnlyResource<SMSRegistrationError>() {
    override fun createCall(): LiveData<ApiResponse<SMSRegistrationError>> {
        // The result is typed as SMSRegistrationError, not as a registration response, so callers
        // read any reply through that type.
        return CityguideClient.smsRegistrationInstance.logout(codeVerifyReq)
    }

}
