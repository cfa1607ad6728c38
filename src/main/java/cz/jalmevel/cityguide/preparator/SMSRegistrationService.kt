package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import cz.jalmevel.et_kutils.network.api.ApiResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * SMS alerts (SMSRegistrationFragment): the topics, a phone's registration (a text brings its verification
 * code), the code's verification, a change of topics and the deletion. A refusal comes as an answer with
 * errorCode, message and description.
 */
interface SMSRegistrationService {
    @GET("sms/topics")
    fun topics(): LiveData<ApiResponse<SMSRegistrationResp>>

    @POST("sms/registration")
    fun smsRegistration(@Body req: SMSRegistrationReq): LiveData<ApiResponse<SMSRegistrationResp>>

    @POST("sms/verify")
    fun verifyCode(@Body req: CodeVerifyReq): LiveData<ApiResponse<SMSRegistrationResp>>

    @POST("sms/logout")
    fun logout(@Body req: CodeVerifyReq): LiveData<ApiResponse<SMSRegistrationError>>
}

/** [topics]: the topic ids joined by commas; [code]: the verified code of a change, null for a new registration. */
class SMSRegistrationReq(val phone: String, val name: String, val topics: String, val code: String?)

class CodeVerifyReq(val phone: String?, val code: String?)

class SMSRegistrationTopic(val id: Int, val name: String?)

/** A registered phone with its nickname and topics. */
class SMSRegistrationUser(val phone: String?, val nickname: String?, val usersTopics: List<SMSRegistrationTopic?>?)

class SMSRegistrationResp(val errorCode: Int?, val message: String?, val description: String?,
                          val topics: List<SMSRegistrationTopic>?, val user: SMSRegistrationUser?)

class SMSRegistrationError(val errorCode: Int?, val message: String?, val description: String?)
