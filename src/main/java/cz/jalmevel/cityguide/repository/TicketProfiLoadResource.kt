/*
 * Fetches one ticket by id through the profi ticket client as a network-only call that yields a
 * TicketRes.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.tickets.TicketRes

class TicketProfiLoadResource(private val id:String) : NetworkOnlyResource<TicketRes>() {
    override fun createCall(): LiveData<ApiResponse<TicketRes>> {
        // This uses ticketProfiInstance, unlike TicketLoadResource, which calls the standard
        // ticket client.
        return CityguideClient.ticketProfiInstance.getTicket(id)
    }

}
