/*
 * Builds and sends an encrypted login request from an earlier registration result. A time-based
 * one-time password is generated from the registration's OTP secret and combined with the
 * application id, partition id and a fresh session UUID. That data is signed with the private key
 * stored in NiaPrefs and wrapped with the configured service provider URL. The request is then
 * serialized to JSON, encrypted with the configured public key and posted inside a NiaEnvelope.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.TypeConvertors
import cz.jalmevel.cityguide.model.NiaApplication
import cz.jalmevel.cityguide.model.NiaEnvelope
import cz.jalmevel.cityguide.model.NiaLoginReq
import cz.jalmevel.cityguide.model.NiaRegisterRes
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.utils.CryptoTools
import cz.jalmevel.cityguide.utils.NiaPrefs
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.tickets.Credentials
import dev.turingcomplete.kotlinonetimepassword.TimeBasedOneTimePasswordGenerator
import java.util.Date
import java.util.UUID

class NiaLoginResource(val niaRegRes: NiaRegisterRes) : NetworkOnlyResource<NiaEnvelope>() {
    override fun createCall(): LiveData<ApiResponse<NiaEnvelope>> {
        val otpSecret = niaRegRes?.otpSecret?.toByteArray()
                ?: "".toByteArray()
        val timeBasedOneTimePasswordGenerator = TimeBasedOneTimePasswordGenerator(otpSecret,
                NiaRepository.otpConfig)
        // The password depends on the current clock, so it is generated anew each time createCall
        // runs.
        val otp = timeBasedOneTimePasswordGenerator.generate(Date(System.currentTimeMillis()))
        val sessionID = UUID.randomUUID()
        val credentials = Credentials(niaRegRes?.applicationId,
                otp,
                niaRegRes?.partitionId ?: 0)
        val privateKeyB64 = (NiaPrefs.privateKey ?: "")
        // The signed string joins applicationId, otp, partitionId and session id in that order,
        // and the same sessionID goes into the request below.
        val sData = credentials.applicationId + credentials.otp + credentials.partitionId + sessionID
        val sign = CryptoTools.sign(sData,
                privateKeyB64)
        NiaPrefs.publicKey
        val req = NiaLoginReq(
                NiaApplication(serviceProviderUrl = RC.nia.serviceProviderUrl),
                credentials,
                "1.0",
                sessionID.toString(),
                sign)
        val converters = TypeConvertors()
        val stringResult = converters.niaLoginReqToJson(req) ?: ""
        val cData = CryptoTools.encrypt(stringResult, RC.nia.publicKey)
        // The envelope carries the encrypted payload and key in Base64; if encryption returns
        // null, the !! throws here before any network call is made.
        val apiEnv = NiaEnvelope("1.0", cData!!.dataBase64, cData.keyBase64)
        return CityguideClient.niaInstance.niaLogin(apiEnv)
    }
}
