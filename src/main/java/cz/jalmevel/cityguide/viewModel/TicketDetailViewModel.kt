/*
 * Loads a ticket whenever an id is set and splits the resulting resource stream into a ticket, a
 * loading flag and an error, each a MediatorLiveData over ticketRes. The constructor flag picks
 * the profi or regular repository load. Settings are stored as a side effect of the ticket
 * mediator, so they appear only once ticket is observed.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cz.jalmevel.cityguide.repository.TicketRepository
import cz.jalmevel.et_kutils.network.experimental.switchMap
import cz.jalmevel.et_kutils.network.util.AbsentLiveData
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.tickets.Ticket
import cz.jalmevel.et_kutils.tickets.TicketRes
import cz.jalmevel.et_kutils.tickets.TicketSettings

class TicketDetailViewModel(
    isProfi: Boolean = false
) : ViewModel() {

    val ticketId: MutableLiveData<String> by lazy { MutableLiveData<String>() }

    val ticketRes: LiveData<Resource<TicketRes>> by lazy {
        // Each new id replaces the previous source, and a null id yields AbsentLiveData instead of
        // a load.
        ticketId.switchMap {
            when {
                it == null -> AbsentLiveData.create()
                isProfi -> TicketRepository.loadProfiTicket(it)
                else -> TicketRepository.loadTicket(it)
            }
        }
    }

    /**
     * Written only alongside the posted ticket; stays null until a non-loading result arrives or
     * when the body has no settings.
     */
    var ticketSettings: TicketSettings? = null

    val ticket: MediatorLiveData<Ticket> by lazy {
        MediatorLiveData<Ticket>().apply {
            addSource(ticketRes) {
                if (it == null) return@addSource
                // Loading emissions are skipped so the last ticket stays shown; any other status
                // posts the body's ticket, null when data or body is missing.
                if (it.status != Status.LOADING) {
                    ticketSettings = it.data?.body?.settings
                    postValue(it.data?.body?.ticket)
                }
            }
        }
    }

    val loading: MediatorLiveData<Boolean> by lazy {
        MediatorLiveData<Boolean>().apply {
            addSource(ticketRes) {
                postValue(it?.status == Status.LOADING)
            }
        }
    }

    val error: MediatorLiveData<MPError> by lazy {
        MediatorLiveData<MPError>().apply {

            addSource(ticketRes) {

                if (it == null) return@addSource
                if (it.status == Status.LOADING) {
                    postValue(null)
                    return@addSource
                }

                // A success with a null ticket matches none of the checks below and posts nothing,
                // keeping the previous error value.
                if (it.status == Status.SUCCESS && it.data?.body?.ticket != null) {
                    postValue(null)
                    return@addSource
                }

                if (it.status == Status.ERROR) {
                    postValue(MPError("Chyba", "Neznámá chyba"))
                    return@addSource
                }

                if (it.status == Status.ERROR_AUTHORIZATION) {
                    postValue(MPError("Chyba", "Chyba autorizace"))
                    return@addSource
                }

                if (it.status == Status.ERROR_CONNECTION) {
                    postValue(MPError("Chyba", "Chyba připojení"))
                }
            }
        }
    }
}
