/*
 * Fetches one ticket by id from the standard ticket client as a network-only call that yields a
 * TicketRes.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.tickets.TicketRes

class TicketLoadResource(private val id:String) : NetworkOnlyResource<TicketRes>() {
    override fun createCall(): LiveData<ApiResponse<TicketRes>> {
        // The id is sent as given; nothing is cached locally.
        return CityguideClient.ticketInstance.getTicket(id)
    }

}
