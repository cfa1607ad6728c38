/*
 * Posts a comment on one ticket as a network-only call. The isProfi flag chooses which ticket
 * client sends the comment, and the result is a BaseError.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.tickets.BaseError
import cz.jalmevel.et_kutils.tickets.TicketCommentReq

class TicketCommentResource(private val isProfi: Boolean, private val ticketId: String, private val ticketComment : TicketCommentReq) : NetworkOnlyResource<BaseError>() {
    override fun createCall(): LiveData<ApiResponse<BaseError>> {
        // Both branches send the same ticket id and comment; only the client instance differs.
        return if(isProfi){
            CityguideClient.ticketProfiInstance.createCommentForTickets(ticketId, ticketComment)
        }else{
            CityguideClient.ticketInstance.createCommentForTickets(ticketId, ticketComment)
        }
    }

}
