/*
 * Sends an edited TicketDraft for the ticket with the given id through the profi ticket client as
 * a network-only call and returns the updated TicketRes.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.tickets.TicketDraft
import cz.jalmevel.et_kutils.tickets.TicketRes

class TicketProfiEditResource(private val id: String, private val ticketDraft: TicketDraft) : NetworkOnlyResource<TicketRes>() {
    override fun createCall(): LiveData<ApiResponse<TicketRes>> {
        // Both the id and the draft are forwarded unchanged.
        return CityguideClient.ticketProfiInstance.editTicket(id, ticketDraft)
    }

}
