package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.model.EshopBuyRes
import cz.jalmevel.cityguide.model.EshopCustomPaymentRes
import cz.jalmevel.cityguide.model.EshopDetailRes
import cz.jalmevel.cityguide.model.NiaEnvelope
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.network.vo.Resource
import dev.turingcomplete.kotlinonetimepassword.HmacAlgorithm
import dev.turingcomplete.kotlinonetimepassword.TimeBasedOneTimePasswordConfig
import java.util.concurrent.TimeUnit

/** The national identity (NIA) and the e-shop behind it. */
object NiaRepository {
    /** The one-time passwords of the NIA login (from the registration's secret). */
    val otpConfig = TimeBasedOneTimePasswordConfig(30, TimeUnit.SECONDS, 6, HmacAlgorithm.SHA1)

    fun registrationNIA(envelope: NiaEnvelope): LiveData<Resource<NiaEnvelope>> =
        NiaRegistrationResource(envelope).asLiveData()

    fun eshopDetail(id: String): LiveData<Resource<EshopDetailRes>> = NiaEshopDetailResource(id).asLiveData()

    fun buy(id: String): LiveData<Resource<EshopBuyRes>> = NiaBuyResource(id).asLiveData()

    fun pay(amount: Int, variableSymbol: String): LiveData<Resource<EshopBuyRes>> =
        NiaPayResource(amount, variableSymbol).asLiveData()

    /** The payments made by amount and variable symbol (no NIA login). */
    fun paymentHistory(): LiveData<Resource<EshopCustomPaymentRes>> = object : NetworkOnlyResource<EshopCustomPaymentRes>() {
        override fun createCall() = CityguideClient.eshopWithoutNia.paymentHistory()
    }.asLiveData()
}
