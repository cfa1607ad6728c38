/*
 * Holds the state of a sections screen. A section id set on sectionGuid drives a database query
 * into sections, and those results drive a filter tree. filteredSecEag joins sections with the
 * search, date-range, header-selection, sort and filter-tree inputs into one filtered list, which
 * is built once per view model.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.filters.FilterTree
import cz.jalmevel.cityguide.filters.ListItemMediatorLiveData
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.preparator.QueryHelper
import cz.jalmevel.et_kutils.network.experimental.switchMap
import cz.jalmevel.et_kutils.network.util.AbsentLiveData
import java.util.Calendar

class SectionViewModel: ViewModel() {
    val sectionGuid: MutableLiveData<Long> by lazy { MutableLiveData<Long>() }
    val sections: LiveData<List<SectionFull>> by lazy {
        // switchMap swaps the query each time a new id is posted, so only the results for the
        // latest id are observed. A null id gives an absent source instead of a query.
        sectionGuid.switchMap {
            if(it == null){
                AbsentLiveData.create()
            }else {
                App.database.sectionDao().loadFullByQuery(QueryHelper.getSections(it))
            }
        }
    }

    val sectionsLoaded = MutableLiveData<List<SectionFull>>()

    val filterTree: LiveData<FilterTree> by lazy {
        sections.switchMap {
            // A filter tree needs items to be built from, so null or empty results give an absent
            // source and no tree.
            if(it.isNullOrEmpty()) {
                AbsentLiveData.create()
            }else {
                FilterTree.asLiveData(it, ControlType.FILTER, controlType2 = ControlType.FROM_TO_FILTER)
            }
        }
    }

    private var filteredStaff: LiveData<List<SectionFull>>? = null
    /**
     * The first call builds the mediator and caches it. Later calls return that cached list and
     * ignore their controls and sections arguments. Each input is passed only when its control is
     * present. For example, controls {SEARCH} wires in searchText and sortType, but passes null
     * for the dates, the header selection and the filter tree.
     */
    fun filteredSecEag(controls:Set<ControlType>, sections: LiveData<List<SectionFull>>): LiveData<List<SectionFull>>? {
        if(filteredStaff == null){
            val filteredItemList = ListItemMediatorLiveData(
                sections,
                if (controls.contains(ControlType.SEARCH)) searchText else null,
                if (controls.contains(ControlType.FROM_TO_FILTER)) filterFrom else null,
                if (controls.contains(ControlType.FROM_TO_FILTER)) filterTo else null,
                if (controls.contains(ControlType.HEADER_SELECT)) limitedSectionGuids else null,
                sortType,
                if (controls.contains(ControlType.FILTER) || controls.contains(ControlType.FROM_TO_FILTER)) filterTree else null
            )
            filteredStaff = filteredItemList.filtered
        }

        return filteredStaff
    }

    val limitedSectionGuids: MutableLiveData<List<Long>> by lazy { MutableLiveData<List<Long>>() }

    val searchText = MutableLiveData<String?>()
    val sortType = MutableLiveData<Int>()

    val filterFromTo: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val filterFrom: MutableLiveData<Calendar?> by lazy { MutableLiveData<Calendar?>() }
    val filterTo: MutableLiveData<Calendar?> by lazy { MutableLiveData<Calendar?>() }
}
