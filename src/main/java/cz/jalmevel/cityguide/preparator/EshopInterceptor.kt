/*
 * Adds JSON headers, a Bearer token and an InstanceId to each request. When no token is stored in
 * NiaPrefs, it first gets one with a blocking two-step login: a signed, encrypted TOTP login to
 * NIA, then an exchange of the NIA access token for an eshop token, which is saved back to
 * NiaPrefs. A 401 response causes one refresh and one retry.
 */
package cz.jalmevel.cityguide.preparator

import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.TypeConvertors
import cz.jalmevel.cityguide.model.EshopTokenRes
import cz.jalmevel.cityguide.model.NiaApplication
import cz.jalmevel.cityguide.model.NiaEnvelope
import cz.jalmevel.cityguide.model.NiaLoginReq
import cz.jalmevel.cityguide.model.NiaLoginRes
import cz.jalmevel.cityguide.repository.NiaRepository
import cz.jalmevel.cityguide.utils.CipherData
import cz.jalmevel.cityguide.utils.CryptoTools
import cz.jalmevel.cityguide.utils.ErrorRes
import cz.jalmevel.cityguide.utils.ErrorUtils
import cz.jalmevel.cityguide.utils.NiaPrefs
import cz.jalmevel.cityguide.utils.PushNotificationService
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.tickets.Credentials

import dev.turingcomplete.kotlinonetimepassword.TimeBasedOneTimePasswordGenerator

import java.util.Date
import java.util.UUID

import kotlinx.coroutines.runBlocking

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

import retrofit2.Call

class EshopInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        val requestBuilder = original.newBuilder()
        requestBuilder.addHeader("Accept", "application/json")
        requestBuilder.addHeader("Content-Type", "application/json; charset=UTF-8")

        var token = NiaPrefs.niaJWTTokenRes?.token
        // With no stored token, the refresh runs before the first attempt, and any exception it
        // throws propagates out of intercept.
        if (token.isNullOrEmpty()) {
            refreshToken()
            token = NiaPrefs.niaJWTTokenRes?.token
        }

        // An empty token leaves out the Authorization header, but InstanceId is still set.
        setAuthHeader(requestBuilder, token ?: "")

        val request = requestBuilder.build()
        val response = chain.proceed(request)

        // Token rejected: obtain a new one and retry the request once
        if (response.code == 401) {
            // The 401 response is closed before a refresh exception is rethrown.
            val result = try { refreshToken() } catch (e: Exception) { response.close(); throw e }
            // false only follows an unsuccessful login HTTP call, and the 401 is then returned
            // unchanged.
            if (!result) return response
            if (NiaPrefs.niaJWTTokenRes?.token != null) {
                response.close()
                // header() replaces the earlier Authorization value, and a second 401 is not
                // retried again.
                setAuthHeader(requestBuilder, NiaPrefs.niaJWTTokenRes?.token!!)
                return chain.proceed(requestBuilder.build())
            }
        }

        return response
    }

    private fun setAuthHeader(requestBuilder: Request.Builder, token: String) {
        if (token.isNotEmpty()) requestBuilder.header("Authorization", "Bearer $token")
        // runBlocking waits for the suspend getIdToken call on the thread running the interceptor.
        runBlocking { requestBuilder.header("InstanceId", "${PushNotificationService.getIdToken()}") }
    }

    private fun refreshToken(): Boolean {
        // Without a stored registration the method falls through and throws
        // NoRegistrationException instead of returning false.
        NiaPrefs.niaRegRes?.let { regRes ->
            val otpSecret = regRes.otpSecret ?: throw NoRegistrationException()
            // The UTF-8 bytes of the OTP secret seed a TOTP generator configured by
            // NiaRepository.otpConfig, which is evaluated at the current time.
            val totp = TimeBasedOneTimePasswordGenerator(otpSecret.toByteArray(Charsets.UTF_8), NiaRepository.otpConfig)
            val otp = totp.generate(Date(System.currentTimeMillis()))
            val sessionID = UUID.randomUUID()
            val credentials = Credentials(regRes.applicationId, otp, regRes.partitionId ?: 0)

            // Login request is signed with the device key and encrypted with the service public key
            val privateKey = NiaPrefs.privateKey ?: ""
            // The signed string is applicationId, otp, partitionId and sessionID joined without
            // separators, in this order.
            val sData = "${credentials.applicationId}${credentials.otp}${credentials.partitionId}$sessionID"
            val signature = CryptoTools.sign(sData, privateKey)
            val publicKey = NiaPrefs.publicKey

            val loginReq = NiaLoginReq(
                application = NiaApplication(RC.nia.serviceProviderUrl),
                credentials = credentials,
                version = "1.0",
                sessionId = sessionID.toString(),
                signature = signature
            )
            val loginReqJson = TypeConvertors().niaLoginReqToJson(loginReq)
            val requestData = CryptoTools.encrypt(loginReqJson ?:"", RC.nia.publicKey)

            val niaEnvelope = NiaEnvelope(apiVersion = "1.0", data = requestData!!.dataBase64, key = requestData.keyBase64)
            val loginCall: Call<NiaEnvelope?> = CityguideClient.niaInstance.niaLogin2(niaEnvelope)
            val loginRes = loginCall.execute()

            if(loginRes.isSuccessful) {
                // A missing body gives a null errorCode, which is not 0 and so also throws.
                if (loginRes.body()?.errorCode != 0) throw NoRegistrationException()

                val niaLoginRes: NiaLoginRes? = lets(loginRes.body()?.data, loginRes.body()?.key) {
                        data, key ->
                    val encrypted = CipherData(data!!, key!!)
                    val responseJson = CryptoTools.decrypt(encrypted, NiaPrefs.privateKey ?: "")
                    TypeConvertors().niaLoginResFromJson(responseJson)
                }

                // Without a decrypted login result, an empty access token is sent.
                val createToken: Call<EshopTokenRes?> = CityguideClient.eshopWithoutOnterceptorInstance.createToken(niaLoginRes?.accessToken ?: "")
                val tokenRes = createToken.execute()
                if (tokenRes.isSuccessful) {
                    // true is returned even when the body is null and nothing is stored.
                    tokenRes.body()?.let { NiaPrefs.niaJWTTokenRes = it }
                    return true
                } else {
                    var errorRes: ErrorRes? = null
                    // An unreadable error body becomes a NiaRegistrationException with a null
                    // title and message.
                    try {
                        errorRes = tokenRes.errorBody()?.string()?.let { ErrorUtils().errorFromJson(it) }
                    } catch (e: Exception) { throw NiaRegistrationException(null, null) }
                    throw NiaRegistrationException(errorRes?.error?.title, errorRes?.error?.msg)
                }
            }
            return false
        }
        throw NoRegistrationException()
    }
}
