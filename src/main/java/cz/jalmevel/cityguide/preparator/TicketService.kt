package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.tickets.BaseError
import cz.jalmevel.et_kutils.tickets.TicketCommentReq
import cz.jalmevel.et_kutils.tickets.TicketDraft
import cz.jalmevel.et_kutils.tickets.TicketListRes
import cz.jalmevel.et_kutils.tickets.TicketProfiLoginReq
import cz.jalmevel.et_kutils.tickets.TicketProfiLoginRes
import cz.jalmevel.et_kutils.tickets.TicketRes
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The ticketing backend (CityguideClient.ticketInstance): the tickets with their categories, one
 * ticket, a new ticket and a comment on one (which may close it).
 */
interface TicketService {
    @GET("tickets")
    fun getTickets(): LiveData<ApiResponse<TicketListRes>>

    @GET("tickets/{id}")
    fun getTicket(@Path("id") id: String): LiveData<ApiResponse<TicketRes>>

    @POST("tickets")
    fun createTickets(@Body ticket: TicketDraft): LiveData<ApiResponse<BaseError>>

    @POST("tickets/{id}/comments")
    fun createCommentForTickets(@Path("id") id: String, @Body comment: TicketCommentReq): LiveData<ApiResponse<BaseError>>
}

/**
 * The staff side of the ticketing backend (CityguideClient.ticketProfiInstance, and its sign-in
 * CityguideClient.loginTicketInstance): the tickets, one ticket, a change of its state or assignee.
 */
interface TicketProfiService {
    @POST("profi/login")
    fun loginTicketingProfi(@Body req: TicketProfiLoginReq): LiveData<ApiResponse<TicketProfiLoginRes>>

    @GET("profi/tickets")
    fun getTickets(): LiveData<ApiResponse<TicketListRes>>

    @PUT("profi/tickets/{id}")
    fun editTicket(@Path("id") id: String, @Body ticket: TicketDraft): LiveData<ApiResponse<TicketRes>>

    @GET("profi/tickets/{id}")
    fun getTicket(@Path("id") id: String): LiveData<ApiResponse<TicketRes>>

    @POST("profi/tickets/{id}/comments")
    fun createCommentForTickets(@Path("id") id: String, @Body comment: TicketCommentReq): LiveData<ApiResponse<BaseError>>
}
