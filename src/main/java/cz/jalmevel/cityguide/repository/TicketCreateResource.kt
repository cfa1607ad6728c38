/*
 * Creates a ticket from a TicketDraft as a network-only call through the ticket client and returns
 * a BaseError.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.tickets.BaseError
import cz.jalmevel.et_kutils.tickets.TicketDraft

class TicketCreateResource(private val ticketDraft: TicketDraft) : NetworkOnlyResource<BaseError>() {
    override fun createCall(): LiveData<ApiResponse<BaseError>> {
        // The draft goes to the standard ticket client, not the profi one.
        return CityguideClient.ticketInstance.createTickets(ticketDraft)
    }

}
