package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.getLocalDB
import cz.jalmevel.et_kutils.SharedPreferenceLiveData
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.tickets.BaseError
import cz.jalmevel.et_kutils.tickets.SharedPreferenceTicketListLiveData
import cz.jalmevel.et_kutils.tickets.Ticket
import cz.jalmevel.et_kutils.tickets.TicketCategory
import cz.jalmevel.et_kutils.tickets.TicketCommentReq
import cz.jalmevel.et_kutils.tickets.TicketDraft
import cz.jalmevel.et_kutils.tickets.TicketDraftLocal
import cz.jalmevel.et_kutils.tickets.TicketListRes
import cz.jalmevel.et_kutils.tickets.TicketPrefs
import cz.jalmevel.et_kutils.tickets.TicketProfiLoginReq
import cz.jalmevel.et_kutils.tickets.TicketProfiLoginRes
import cz.jalmevel.et_kutils.tickets.TicketRes

/**
 * The tickets: the list kept in the local database (refreshed from the server on each load) with
 * its categories, one ticket, a new ticket, a comment, and the drafts not sent yet; for the staff
 * (Ticketing Profi) the sign-in, all tickets (not kept) and a change of a ticket.
 */
object TicketRepository {

    /** The drafts (TicketPrefs), updated on every change. */
    val uncompleteTickets: SharedPreferenceLiveData<List<TicketDraftLocal>>
        get() = SharedPreferenceTicketListLiveData(TicketPrefs.prefs, TicketPrefs.INCOMPLETE_TICKETS, emptyList())

    fun loadTicketsWithOfflineData(): LiveData<Resource<List<Ticket>>> = TicketListResource().asLiveData()

    /** The categories as last loaded with the tickets, each with its filter state. */
    fun loadCategoriesWithOfflineData(): LiveData<List<TicketCategory>> = getLocalDB(appContext).ticketCategoryDao().loadAll()

    fun loadTicket(id: String): LiveData<Resource<TicketRes>> = TicketLoadResource(id).asLiveData()

    fun loadProfiTicket(id: String): LiveData<Resource<TicketRes>> = TicketProfiLoadResource(id).asLiveData()

    fun loadProfiTickets(): LiveData<Resource<TicketListRes>> = object : NetworkOnlyResource<TicketListRes>() {
        override fun createCall() = CityguideClient.ticketProfiInstance.getTickets()
    }.asLiveData()

    fun editTicket(id: String, ticket: TicketDraft): LiveData<Resource<TicketRes>> = TicketProfiEditResource(id, ticket).asLiveData()

    fun loginTicketingProfi(req: TicketProfiLoginReq): LiveData<Resource<TicketProfiLoginRes>> = TicketProfiLoginResource(req).asLiveData()

    fun createTicket(ticket: TicketDraft): LiveData<Resource<BaseError>> = TicketCreateResource(ticket).asLiveData()

    fun createCommentForTicket(ticketId: String, comment: TicketCommentReq, isProfi: Boolean): LiveData<Resource<BaseError>> =
        TicketCommentResource(isProfi, ticketId, comment).asLiveData()
}
