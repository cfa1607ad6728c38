package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.model.MPLAPaymentRes
import cz.jalmevel.cityguide.model.MplaCard
import cz.jalmevel.cityguide.model.MplaPriceRes
import cz.jalmevel.cityguide.model.PermissionLinkRes
import cz.jalmevel.et_kutils.network.api.ApiResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The parking payments (MPLA): prices for a zone and a plate, payments, the pairing of a payment card. */
interface MplaService {
    @GET("mpla/price")
    fun getPriceOnScreet(@Query("place") place: String, @Query("plate") plate: String): LiveData<ApiResponse<MplaPriceRes>>

    @FormUrlEncoded
    @POST("mpla/payment")
    fun processMplaPayment(
        @Field("id") id: String,
        @Field("reqId") reqId: String,
        @Field("email") email: String,
        @Field("piggyback") piggyback: String,
        @Field("pan") pan: String,
        @Field("index") index: String
    ): LiveData<ApiResponse<MPLAPaymentRes>>

    @GET("mpla/payment/{id}")
    fun getMplaPayment(@Path("id") id: String): LiveData<ApiResponse<MPLAPaymentRes>>

    @GET("mpla/card")
    fun card(@Query("handleId") handleId: String): LiveData<ApiResponse<MplaCard>>

    /** The page where the user pairs a payment card with the e-mail's MPLA account. */
    @GET("mpla/permission")
    fun permissionLink(@Query("email") email: String, @Query("magic") magic: Boolean): LiveData<ApiResponse<PermissionLinkRes>>
}
