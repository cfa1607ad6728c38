/*
 * Holds the state of a filterable ticket list. Each value set on reload is mapped through
 * switchMap to a TicketRepository.loadProfiTickets call, and the resulting resource drives
 * loading, error, categories, status and filteredTickets. Saved filter choices come from
 * TicketPrefs as shared-preference LiveData. The mediators are lazy and subscribe to their sources
 * only when first accessed. All of them publish through postValue, so a .value read right after a
 * change can still return the earlier value until the main thread runs the post.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cz.jalmevel.cityguide.repository.TicketRepository
import cz.jalmevel.et_kutils.SharedPreferenceLiveData
import cz.jalmevel.et_kutils.network.experimental.switchMap
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.tickets.Ticket
import cz.jalmevel.et_kutils.tickets.TicketCategory
import cz.jalmevel.et_kutils.tickets.TicketPrefs
import cz.jalmevel.et_kutils.tickets.TicketStatus
import java.util.Calendar

class TicketProfiListViewModel : ViewModel() {

    /**
     * Nothing loads until this receives a value, and every later value starts a new load.
     */
    val reload by lazy { MutableLiveData<Boolean>() }

    val ticketsRes by lazy {
        reload.switchMap {
            TicketRepository.loadProfiTickets()
        }
    }
    val loading by lazy {
        MediatorLiveData<Boolean>().apply {
            addSource(ticketsRes) {
                // A null resource and every status other than LOADING both post false.
                postValue(it?.status == Status.LOADING)
            }
        }
    }
    val filterFromTo: SharedPreferenceLiveData<Boolean> = TicketPrefs.getDateFilterLiveData()
    val filterFrom: SharedPreferenceLiveData<Calendar> = TicketPrefs.getCalendarFromLiveData()
    val filterTo: SharedPreferenceLiveData<Calendar> = TicketPrefs.getCalendarToLiveData()

    val categoriesOffline: SharedPreferenceLiveData<Set<String>?> =
            TicketPrefs.getCheckedFilterLiveData("CATEGORY")
    val statusOffline: SharedPreferenceLiveData<Set<String>?> =
            TicketPrefs.getCheckedFilterLiveData("STATUS")

    val categories by lazy {
        MediatorLiveData<List<TicketCategory>?>().apply {

            addSource(ticketsRes) {
                // Skipped while loading, so checked flags are rebuilt only once data or an error
                // has arrived.
                if (it?.status != Status.LOADING) categoriesFilter()
            }
            addSource(categoriesOffline) {
                categoriesFilter()
            }
        }
    }

    val status by lazy {
        MediatorLiveData<MutableMap<Int, Boolean>>().apply {

            addSource(ticketsRes) {
                if (it?.status != Status.LOADING) statusFilter()
            }
            addSource(statusOffline) {
                statusFilter()
            }
        }
    }

    val statusWithOffline by lazy {
        MediatorLiveData<Map<Int, Boolean>>().apply {

            addSource(status) {

            }
        }
    }

    val myTicketsOnly: SharedPreferenceLiveData<String> by lazy {
        TicketPrefs.getMyTicketsOnlyLiveData()
    }

    val ITEMS_BASIC = "ITEMS_BASIC"
    /**
     * filteredTickets sets the ITEMS_BASIC key to true the first time loaded data arrives; nothing
     * here sets it back to false.
     */
    val shouldZoomeMap = HashMap<String, Boolean>()

    val isFilterChecked by lazy {
        MediatorLiveData<Boolean>().apply {
            addSource(status) {
                postValue(isSomeFilterChecked())
            }
            addSource(categories) {
                postValue(isSomeFilterChecked())
            }
            addSource(myTicketsOnly) {
                postValue(isSomeFilterChecked())
            }
            addSource(filterFromTo) {
                postValue(isSomeFilterChecked())
            }
            addSource(filterFrom) {
                postValue(isSomeFilterChecked())
            }
            addSource(filterTo) {
                postValue(isSomeFilterChecked())
            }
        }
    }

    val filteredTickets by lazy {
        MediatorLiveData<List<Ticket>?>().apply {
            addSource(ticketsRes) {
                // While loading, or when the resource carries no data, the current list stays as
                // it is.
                if (it?.status != Status.LOADING && it?.data != null) {
                    if (!shouldZoomeMap.containsKey(ITEMS_BASIC)) {
                        shouldZoomeMap.put(ITEMS_BASIC, true)
                    }
                    postValue(getFilteredTickets())
                }
            }

            addSource(status) {
                postValue(getFilteredTickets())
            }
            addSource(categories) {
                postValue(getFilteredTickets())
            }
            addSource(myTicketsOnly) {
                postValue(getFilteredTickets())
            }
            addSource(filterFromTo) {
                postValue(getFilteredTickets())
            }
            addSource(filterFrom) {
                postValue(getFilteredTickets())
            }
            addSource(filterTo) {
                postValue(getFilteredTickets())
            }
        }
    }

    val error by lazy {
        MediatorLiveData<MPError?>().apply {

            addSource(ticketsRes) {
                if (it != null) {
                    // A null resource or a SUCCESS without data posts nothing, so the previous
                    // error stays.
                    if (it.status == Status.LOADING || (it.status == Status.SUCCESS && it.data != null)
                    ) {
                        postValue(null)
                    } else if (it.status == Status.ERROR) {
                        postValue(MPError("Chyba", "Neznámá chyba"))
                    } else if (it.status == Status.ERROR_AUTHORIZATION) {
                        postValue(MPError("Chyba", "Chyba autorizace"))
                    } else if (it.status == Status.ERROR_CONNECTION) {
                        postValue(
                                MPError(
                                        "Chyba",
                                        "Pro stažení aktuálních dat je vyžadováno připojení k internetu.\n\nV offline režimu je možné uložit rozpracovanou závadu jako koncept. Seznam konceptů naleznete pod tlačítkem vpravo nahoře."
                                )
                        )
                    }
                }
            }
        }
    }

    /**
     * Writes checked onto the category objects inside the loaded response, and getFilteredTickets
     * and isSomeFilterChecked read the selection back from those objects. Example: a saved set
     * {"3"} and categories with ids "3" and "5" leave only "3" checked. A null saved set unchecks
     * them all.
     */
    fun categoriesFilter() {
        val catList = ticketsRes.value?.data?.body?.ticketCategoriesList
        val checkedList = categoriesOffline.value
        catList?.forEach { newCat ->
            if (checkedList?.contains(newCat.id) == true) {
                newCat.checked = true
            } else {
                newCat.checked = false
            }
        }
        categories.postValue(catList)
    }

    /**
     * Builds one entry for each TicketStatus constant whose status code is non-null. It compares
     * the code's string form with the saved strings, so a saved set {"2"} gives 2→true and false
     * for every other code.
     */
    fun statusFilter() {
        val statList = TicketStatus.values()
        val checkedList = statusOffline.value

        val map = mutableMapOf<Int, Boolean>().apply {
            statList.forEach { ts ->
                ts.status?.also {
                    val status = checkedList?.contains(it.toString())
                    put(it, status ?: false)
                }
            }
        }
        status.postValue(map)
    }

    fun isSomeFilterChecked(): Boolean {
        val assigneeId = myTicketsOnly.value
        val stat = status.value
        val cats = categories.value
        val timeFilter = filterFromTo.value

        // This uses isNullOrBlank, while getFilteredTickets only skips a null or empty id, so a
        // whitespace-only value filters the list without counting here.
        val booleanMyTickets = !assigneeId.isNullOrBlank()
        // True when at least one status code maps to true.
        val booleanStatus = stat?.filterValues {
            it
        }.isNullOrEmpty().not()
        val booleanCategories = cats?.filter { it.checked }.isNullOrEmpty().not()
        val booleanTimeFilter = timeFilter == true
        return booleanMyTickets || booleanStatus || booleanCategories  || booleanTimeFilter
    }

    // An empty status or category selection leaves the tickets unfiltered by it
    fun getFilteredTickets(): List<Ticket>? {
        val assigneeId = myTicketsOnly.value
        val stat = status.value
        val cats = categories.value
        var tickets = ticketsRes.value?.data?.body?.ticketsList
        // A missing bound leaves that end of the range open, because Long.MAX_VALUE and
        // Long.MIN_VALUE accept every timestamp.
        val calTo = filterTo.value?.timeInMillis ?: Long.MAX_VALUE
        val calFrom = filterFrom.value?.timeInMillis ?: Long.MIN_VALUE
        val timeFilter = filterFromTo.value

        // A null status map also enters this branch, and the filter below then keeps no ticket at
        // all.
        if (stat?.filterValues { it }?.isEmpty() != true) {
            tickets = tickets?.filter { ticket ->
                stat?.filterValues {
                    it
                }?.any { it.key == ticket.status } == true
            }
        }

        // The categories' checked flags come from categoriesFilter, and a ticket without a
        // category never matches a checked one.
        if (cats?.any { it.checked } == true) {
            tickets = tickets?.filter { ticket ->
                cats?.any { it.checked && it.id == ticket.category?.id } == true
            }
        }

        // Compares the ticket's assignee id with the stored preference string exactly.
        if (!assigneeId.isNullOrEmpty()) {
            tickets = tickets?.filter {
                it.assignee?.id == assigneeId
            }
        }
        if (timeFilter == true) {
            tickets = tickets?.filter {
                val time = it.created?.time
                // Tickets without a created date pass the date filter.
                time ?: return@filter true
                // Both bounds are inclusive. Example: with from = 1000 and to = 2000, created
                // times of 1000 and 2000 are kept and 2001 is dropped.
                it.created!!.time >= calFrom && it.created!!.time <= calTo
            }
        }
        return tickets
    }
}
