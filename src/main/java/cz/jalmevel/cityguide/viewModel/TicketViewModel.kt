/*
 * Builds the ticket list screen state as chained LiveData on top of TicketRepository. Loaded
 * tickets pass through a filter on checked categories into allTickets, which shows either those
 * tickets or the locally saved drafts, as chosen by showUncomplete. The loading and error streams
 * are derived from the same ticket resource. Most streams are lazy, so they are created and linked
 * on first access, after showUncomplete already exists.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cz.jalmevel.cityguide.repository.TicketRepository
import cz.jalmevel.et_kutils.SharedPreferenceLiveData
import cz.jalmevel.et_kutils.network.experimental.switchMap
import cz.jalmevel.et_kutils.network.util.AbsentLiveData
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.tickets.Ticket
import cz.jalmevel.et_kutils.tickets.TicketCategory
import cz.jalmevel.et_kutils.tickets.TicketDraftLocal

class TicketViewModel : ViewModel() {

    // EXTERNAL OBSERVED LIVE DATA //

    val offlineTickets: LiveData<Resource<List<Ticket>>> by lazy{
        // While showUncomplete is false, tickets come from the repository. When it turns true, the
        // source switches to AbsentLiveData, so no ticket resource is followed while drafts are
        // shown.
        switchMap(showUncomplete) {
            if (!it) TicketRepository.loadTicketsWithOfflineData() else
                AbsentLiveData.create()
        }
    }

    val offlineCats: LiveData<List<TicketCategory>> by lazy{
        TicketRepository.loadCategoriesWithOfflineData()
    }

    val loading by lazy {
        MediatorLiveData<Boolean>().
            apply {
                addSource(offlineTickets)
                {
                    // A null resource counts as not loading.
                    postValue(it?.status == Status.LOADING)
                }
            }
    }

    val uncompleteTickets: SharedPreferenceLiveData<List<TicketDraftLocal>> by lazy {
        TicketRepository.uncompleteTickets
    }

    // Tickets whose category is among the checked categories
    val filteredTickets by lazy {
        MediatorLiveData<List<Ticket>?>().apply {
            // Re-filters the last loaded tickets whenever categories change. A ticket is kept only
            // if some checked category has the same id as the ticket's category. For example,
            // checked ids 1 and 3 and tickets in categories 1, 2 and 3 leave the tickets in 1 and
            // 3. With null categories, the result is an empty list.
            addSource(offlineCats)
            { cats ->
                postValue(offlineTickets.value?.data?.filter {
                    cats?.filter {
                        c -> c.checked
                    }?.firstOrNull {
                        c -> c.id == it.category?.id
                    } != null
                })
            }

            addSource(offlineTickets)
            {
                // Loading and null resources are skipped, so the previous filtered list stays
                // visible until finished data arrives.
                if(it != null && it.status != Status.LOADING)
                    it.data?.let { data ->
                        postValue(data.filter {
                            offlineCats.value?.filter {
                                cat -> cat.checked
                            }?.firstOrNull {
                                c -> c.id == it.category?.id
                            } != null
                        })
                    }
            }
        }
    }

    /**
     * Starts as false, so tickets are shown first. The same flag drives both the offlineTickets
     * switch and allTickets.
     */
    val showUncomplete = MutableLiveData<Boolean>().apply { this.value = false }

    val allTickets by lazy {
        // Each branch below fills only one slot of the pair. The first slot holds tickets in
        // ticket mode and the second holds drafts in draft mode, and the other slot is always
        // null.
        MediatorLiveData<Pair<List<Ticket>?, List<TicketDraftLocal>?>>().apply {
            addSource(filteredTickets) {
                if (showUncomplete.value == true)
                    this.postValue(Pair(null,uncompleteTickets.value))
                else
                    this.postValue(Pair(filteredTickets.value,null))
            }
            addSource(uncompleteTickets) {
                if (showUncomplete.value == true)
                    this.postValue(Pair(null,uncompleteTickets.value))
                else
                    this.postValue(Pair(filteredTickets.value,null))
            }
            addSource(showUncomplete) {
                if (it)
                    this.postValue(Pair(null,uncompleteTickets.value))
                else
                    this.postValue(Pair(filteredTickets.value,null))
            }
        }
    }

    val error by lazy {
        MediatorLiveData<MPError?>().apply { val thisVal = this
            addSource(offlineTickets) {
                // A null resource, as with an absent source, leaves the current error unchanged.
                if (it == null) return@addSource

                // Loading clears the error through the final else. Success clears it only when
                // data is non-empty, so success with empty data keeps any earlier error.
                if (it.status != Status.LOADING) {
                    if (it.status == Status.SUCCESS && !it.data.isNullOrEmpty()){
                        thisVal.postValue(null)
                    } else if (it.status == Status.ERROR) {
                        // Each error status maps to its own message. Statuses not listed here post
                        // nothing.
                        thisVal.postValue(MPError("Chyba", "Neznámá chyba"))
                    }else if (it.status == Status.ERROR_AUTHORIZATION) {
                        thisVal.postValue(MPError("Chyba","Chyba autorizace"))
                    }else if (it.status == Status.ERROR_CONNECTION) {
                        thisVal.postValue(MPError("Chyba","Pro stažení aktuálních dat je vyžadováno připojení k internetu."
                        +"\n\nV offline režimu je možné uložit rozpracovanou závadu jako koncept. Seznam konceptů naleznete pod tlačítkem vpravo nahoře."))
                    }
                }else thisVal.postValue(null)
            }
        }
    }
}
