/*
 * Retrofit declarations for the marketplace. Every method returns LiveData of ApiResponse, so the
 * Retrofit instance behind it needs a call adapter that produces LiveData. The one slug-based list
 * and the user's own list differ only in path. The items, comments and reports are keyed by a
 * numeric id.
 */
package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.model.MPItem
import cz.jalmevel.cityguide.model.MPItemResponse
import cz.jalmevel.cityguide.model.MPItemsResponse
import cz.jalmevel.cityguide.model.MpCommentReq
import cz.jalmevel.cityguide.model.MpCommentsRes
import cz.jalmevel.cityguide.model.MpReportReq
import cz.jalmevel.et_kutils.network.api.ApiResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Url

/**
 * The marketplace (items of a slug, the user's own items, comments, reports). Calls that change
 * something carry the signed-in user (CityguideClient.mpInstance).
 */
interface MpService {
    /**
     * The slug is put into the path, e.g. "food" gives mp/food/items.
     */
    @GET("mp/{slug}/items")
    fun getMPItems(@Path("slug") slugname: String): LiveData<ApiResponse<MPItemsResponse>>

    /**
     * This is the same response type as the public list, limited to the caller's own items.
     */
    @GET("mp/{slug}/my")
    fun getMPItemsForUser(@Path("slug") slugname: String): LiveData<ApiResponse<MPItemsResponse>>

    @GET
    fun getMPItemsCustomUrl(@Url customUrl: String): LiveData<ApiResponse<MPItemsResponse>>

    /**
     * Create and edit share the path mp/item and differ only in POST versus PUT.
     */
    @POST("mp/item")
    fun createMPItem(@Body item: MPItem): LiveData<ApiResponse<MPItemResponse>>

    @PUT("mp/item")
    fun editItem(@Body item: MPItem): LiveData<ApiResponse<MPItemResponse>>

    /**
     * The id goes in the path, so no body is sent.
     */
    @DELETE("mp/item/{id}")
    fun deleteItem(@Path("id") id: Long): LiveData<ApiResponse<MPItemResponse>>

    @GET("mp/item/{id}/comments")
    fun getComments(@Path("id") id: Long): LiveData<ApiResponse<MpCommentsRes>>

    /**
     * The answer is a comments response, not just an acknowledgement.
     */
    @POST("mp/comment")
    fun sendComment(@Body req: MpCommentReq): LiveData<ApiResponse<MpCommentsRes>>

    @POST("mp/report")
    fun addMpReport(@Body req: MpReportReq): LiveData<ApiResponse<MPItemResponse>>

    /**
     * It uses the same request body as the item report, at its own path.
     */
    @POST("mp/comment/report")
    fun addMpCommentReport(@Body req: MpReportReq): LiveData<ApiResponse<MPItemResponse>>
}
