/*
 * Mirrors the server's ticket categories and tickets in the local database. Because shouldFetch
 * always returns true, every load calls the server after loadFromDb has supplied the stored
 * tickets. saveCallResult updates the two tables on their own, and a null list leaves its table
 * untouched.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.getLocalDB
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkBoundResource
import cz.jalmevel.et_kutils.tickets.Ticket
import cz.jalmevel.et_kutils.tickets.TicketListRes

class TicketListResource :
    NetworkBoundResource<List<Ticket>, TicketListRes>() {
    override fun createCall(): LiveData<ApiResponse<TicketListRes>> {
        return CityguideClient.ticketInstance.getTickets()
    }

    override fun saveCallResult(item: TicketListRes) {
        // Deleting stale categories before reading the old rows means oldData holds only the
        // categories that are still on the server.
        item.body?.ticketCategoriesList?.let { newData->
            getLocalDB(appContext).ticketCategoryDao().deleteNotInAll(newData.map { it.id })
            val oldData = getLocalDB(appContext).ticketCategoryDao()?.let {
                it.loadAllNotLiveData()
            }
            // Keep the stored checked state; new categories start checked
            newData.forEach { newTicket ->
                newTicket.checked = oldData?.find { it.id == newTicket.id }?.checked ?: true
            }
            getLocalDB(appContext).ticketCategoryDao().insertAll(newData)
        }
        // Rows whose ids are missing from the new list are deleted first, and the server's tickets
        // are then inserted.
        item.body?.ticketsList?.let { data->
            getLocalDB(appContext).ticketDao().deleteNotInAll(data.map { it.id })
            getLocalDB(appContext).ticketDao().insertAll(data)
        }
    }

    override fun shouldFetch(data: List<Ticket>?): Boolean {
        return true
    }

    /**
     * Only tickets are observed here; categories are written but not returned by this resource.
     */
    override fun loadFromDb(): LiveData<List<Ticket>> {
        return getLocalDB(appContext).ticketDao().loadAll()
    }
}
