/*
 * Logs in to profi ticketing by sending a TicketProfiLoginReq through the login client as a
 * network-only call that returns a TicketProfiLoginRes.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.tickets.TicketProfiLoginReq
import cz.jalmevel.et_kutils.tickets.TicketProfiLoginRes

class TicketProfiLoginResource(private val loginReq: TicketProfiLoginReq) : NetworkOnlyResource<TicketProfiLoginRes>() {
    override fun createCall(): LiveData<ApiResponse<TicketProfiLoginRes>> {
        // The login request is forwarded unchanged each time createCall runs.
        return CityguideClient.loginTicketInstance.loginTicketingProfi(loginReq)
    }

}
