package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.filters.ListItemMediatorLiveData
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.et_kutils.network.experimental.map
import cz.jalmevel.et_kutils.network.experimental.switchMap
import java.util.TreeMap

/**
 * The events screen's state: the user's saved tag filters (title to tag values) and, for a list
 * opened from memory, the guids of its items, filtered by the linked SectionViewModel's from/to range.
 */
class NewEventsViewModel : ViewModel() {

    private var sectionVM: SectionViewModel? = null

    val filters = MutableLiveData<TreeMap<String, Set<String>>?>()

    val itemsGuids = MutableLiveData<List<Long>>()

    /** The items of [itemsGuids] in the from/to range of the linked SectionViewModel (all without one). */
    val itemsFiltered: LiveData<List<ItemFull>> by lazy {
        val items = itemsGuids.switchMap { App.database.itemDao().loadByGuids(it ?: listOf()) }
        ListItemMediatorLiveData(
                items.map { listOf(SectionFull().apply { this.items = it ?: listOf() }) },
                null,
                sectionVM?.filterFrom,
                sectionVM?.filterTo,
                null,
                MutableLiveData<Int>(),
                null
        ).filtered.map { it?.firstOrNull()?.items ?: listOf() }
    }

    fun setSectionVM(sectionViewModel: SectionViewModel) {
        sectionVM = sectionViewModel
    }
}
