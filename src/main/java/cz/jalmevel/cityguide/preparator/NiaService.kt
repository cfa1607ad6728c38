package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.model.EshopBuyRes
import cz.jalmevel.cityguide.model.EshopCustomPaymentRes
import cz.jalmevel.cityguide.model.EshopDetailRes
import cz.jalmevel.cityguide.model.EshopPayReq
import cz.jalmevel.cityguide.model.EshopTokenRes
import cz.jalmevel.cityguide.model.NiaEnvelope
import cz.jalmevel.et_kutils.network.api.ApiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** The national identity (NIA): the device's registration and login, in encrypted envelopes. */
interface NiaService {
    @POST("nia/register")
    fun niaRegister(@Body envelope: NiaEnvelope): LiveData<ApiResponse<NiaEnvelope>>

    @POST("nia/login")
    fun niaLogin(@Body envelope: NiaEnvelope): LiveData<ApiResponse<NiaEnvelope>>

    /** The login of the e-shop's client (EshopInterceptor), made while one of its calls waits. */
    @POST("nia/login")
    fun niaLogin2(@Body envelope: NiaEnvelope): Call<NiaEnvelope?>
}

/** The e-shop: an item, its purchase (with the NIA login), a payment by amount and variable symbol, the payments made. */
interface EshopService {
    @GET("eshop/item/{id}")
    fun eshopDetail(@Path("id") id: String): LiveData<ApiResponse<EshopDetailRes>>

    @POST("eshop/item/{id}/buy")
    fun eshopBuy(@Path("id") id: String): LiveData<ApiResponse<EshopBuyRes>>

    @POST("eshop/pay")
    fun eshopPay(@Body req: EshopPayReq): LiveData<ApiResponse<EshopBuyRes>>

    @GET("eshop/payments")
    fun paymentHistory(): LiveData<ApiResponse<EshopCustomPaymentRes>>

    /** The e-shop's token for a NIA login's access token. */
    @FormUrlEncoded
    @POST("eshop/token")
    fun createToken(@Field("accessToken") accessToken: String): Call<EshopTokenRes?>
}
