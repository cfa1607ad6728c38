/*
 * Holds the state of a map screen: a section loaded from the database by its guid, extra items
 * loaded by a guid list, and four network feeds fetched by URL all merge into allItems, a map from
 * group key to item list where each source replaces only its own group. Parking items are also
 * kept in parkingItems so that free-spot counts from the parking feed can be patched into them.
 * filters derives the selectable tag options from the section's filter control and the saved
 * unselected set, and filtredItems reapplies them to allItems whenever either changes. Callers
 * drive everything by setting sectionGuid, itemGuids and the URL fields, and results only flow
 * while an observer keeps the mediators active.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.constant.OptionType
import cz.jalmevel.cityguide.fragment.refresIconDelegate
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.preparator.CityguidePreparatorResponse
import cz.jalmevel.cityguide.preparator.EditorItemResponse
import cz.jalmevel.cityguide.preparator.Item
import cz.jalmevel.cityguide.preparator.Option
import cz.jalmevel.cityguide.repository.ClosureRepository
import cz.jalmevel.cityguide.repository.CustomRepository
import cz.jalmevel.cityguide.repository.MhdRepository
import cz.jalmevel.et_kutils.network.experimental.switchMap
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status

class MapViewModelNew : ViewModel() {
    /**
     * Notified on every feed emission; while it is null the animation calls are skipped.
     */
    var refreshIconDelegate: refresIconDelegate? = null

    /**
     * LOADING starts the animation and any other status, success or error, stops it; the four
     * network sources share this one icon, so the most recent status to arrive decides its state.
     */
    private fun updateRefreshAnimation(status: Status) {
        when (status) {
            Status.LOADING -> refreshIconDelegate?.startAnimation()
            else -> refreshIconDelegate?.stopAnimation()
        }
    }


    private fun createSectionGuid() = MutableLiveData<Long>()
    val sectionGuid: MutableLiveData<Long> by lazy {
       createSectionGuid()
    }

    /**
     * Each new guid set on sectionGuid makes section follow the section DAO's loadFullByGuid
     * result for that guid.
     */
    private fun createSection() = switchMap(sectionGuid) { guid ->
        App.database.sectionDao().loadFullByGuid(guid)
    }

    val section: LiveData<SectionFull> by lazy {
        createSection()
    }

    private fun createParkingItems() = MutableLiveData<List<Item>>()
    /**
     * Holds the list last routed to the parking group; the parking feed patches free-spot
     * attributes into these same item objects.
     */
    val parkingItems: MutableLiveData<List<Item>> by lazy {
        createParkingItems()
    }

    /**
     * Keyed by group name; a group gets true the first time any source fills it and is never reset
     * here, so later writes keep whatever value other code has stored.
     */
    val shouldZoomeMap = hashMapOf<String, Boolean>()

    // Items containing a parking attribute go to the parking group, everything else to the other group
    private fun applyParkingSplit(
        data: MediatorLiveData<HashMap<String, List<Item>>>,
        items: List<Item>
    ) {
        val hm = hashMapOf<String, List<Item>>()
        // One parking item is enough to send the whole list to the parking group, e.g. three items
        // where only one has a PARKING attribute all land under ITEMS_PARKING; in both branches
        // the other group is left untouched.
        if (items.any { ((it as ItemFull).attributes?.any { attribute -> attribute.type == AttributeType.PARKING.value } ?: false) }) {
            // Copying the current map first keeps the groups of other sources; data.value is never
            // null here, since the mediator starts with an empty map and every later write is a
            // new map.
            hm.putAll(data.value!!)
            hm[ITEMS_PARKING] = items
            parkingItems.postValue(items)
            if (!shouldZoomeMap.containsKey(ITEMS_PARKING)) {
                shouldZoomeMap[ITEMS_PARKING] = true
            }
            data.value = hm
        } else {
            hm.putAll(data.value!!)
            hm[ITEMS_OTHER] = items
            if (!shouldZoomeMap.containsKey(ITEMS_OTHER)) {
                shouldZoomeMap[ITEMS_OTHER] = true
            }
            data.value = hm
        }
    }

    /**
     * Maps each second-level filter option that occurs in the current items to whether it is
     * checked; it is rebuilt when the section changes, when items change and when the current
     * section's saved unselected filters change.
     */
    val filters: MediatorLiveData<HashMap<Option, Boolean>> by lazy {
        val data = MediatorLiveData<HashMap<Option, Boolean>>()
        data.value = hashMapOf()
        // Captured by the section callback across emissions; without it, switching sections would
        // leave every earlier section's prefs source attached and triggering rebuilds.
        var filterPrefsSource: LiveData<*>? = null
        data.addSource(section) {
            if (it != null) {
                val filterPrefs = NewFilterPrefs(it.guid)
                // This adds the unselected filters of the current non-null section as a further
                // source in place of the previous one, so a change to them rebuilds the filters.
                filterPrefsSource?.let { old -> data.removeSource(old) }
                val source = filterPrefs.unSelectedFiltersLiveData
                data.addSource(source) { doFilters() }
                filterPrefsSource = source
            }
            doFilters()
        }
        data.addSource(allItems) { doFilters() }
        data
    }

    private fun createItemGuids() = MutableLiveData<List<Long>>()
    val itemGuids: MutableLiveData<List<Long>> by lazy {
        createItemGuids()
    }

    val itemsEager: LiveData<List<ItemFull>> by lazy {
        createItemsEager()
    }

    /**
     * Setting itemGuids loads those items from the item DAO; allItems then splits them into the
     * parking or other group just like the section's items.
     */
    private fun createItemsEager(): LiveData<List<ItemFull>> = switchMap(itemGuids) {
        App.database.itemDao().loadByGuids(it)
    }

    var gpxPath: MutableLiveData<String> = MutableLiveData()


    /**
     * Holds allItems narrowed to the checked filters, recomputed whenever either source emits.
     */
    val filtredItems: MediatorLiveData<HashMap<String, List<Item>>> by lazy {
        val data = MediatorLiveData<HashMap<String, List<Item>>>()
        data.value = hashMapOf()
        data.addSource(allItems) {
            doFiltredItems()
        }
        data.addSource(filters) {
            doFiltredItems()
        }
        data
    }

    // Counts items whose tag attribute matches the filter value
    fun getCountOfFilter(items: List<Item>?, filter: Option) =
        items?.filter {
            (it as? ItemFull)?.attributes?.find { attribute -> attribute.type == AttributeType.TAG.value }?.value == filter.value
        }?.size ?: 0

    /**
     * Rebuilds filters from the current section and items and does nothing while no section is
     * loaded. Only the first FILTER control is read, and an option whose tag no item carries is
     * left out. Example: options A (tag a) and B (tag b), items tagged only a, and a saved as
     * unselected give {A: false}.
     */
    fun doFilters() {
        val sec = section.value
        val mapOfItems = allItems.value
        val savedFilters =
            NewFilterPrefs(sectionGuid.value ?: -1).unselectedFilters
        if (sec != null) {
            val hm = hashMapOf<Option, Boolean>()
            sec.controls?.filter { it.type == ControlType.FILTER.value }?.firstOrNull()?.options?.filter { it.type == OptionType.SECOND_LEVEL_FILTER.value }
                ?.forEach {
                    // All groups are flattened, so an option counts as present if any group holds
                    // an item with its tag.
                    val list = mapOfItems?.values?.flatMap { it }
                    if (getCountOfFilter(list, it) != 0) {
                        // A filter is checked unless it was saved as unselected
                        hm.put(it, !(savedFilters?.any { value -> value == it.value } ?: false))
                    }
                }
            // Posted, so the new map lands later; filtredItems has filters as a source and
            // recomputes once it does.
            filters.postValue(hm)
        }
    }

    /**
     * With no filters every group is copied unchanged; otherwise each group keeps only items whose
     * tag matches a checked option. Continuing the doFilters example, {A: false} is not empty but
     * has no checked option, so every group becomes an empty list.
     */
    fun doFiltredItems() {
        val filt = filters.value
        val hm = hashMapOf<String, List<Item>>()
        if (filt.isNullOrEmpty()){
            allItems.value?.let {
                hm.putAll(it)
            }
        } else {
            allItems.value?.forEach { (key, item) ->
                val checkedFilter = filt.filter { (_, v) -> v }
                hm[key] = item.filter {
                    checkedFilter.keys.any { option ->
                        option.value == (it as? ItemFull)?.attributes?.find { attribute -> attribute.type == AttributeType.TAG.value }?.value
                    }
                }
            }
        }
        filtredItems.postValue(hm)
    }

    // Each source merges its group into the current value, so the value is set at once: a posted one
    // would be lost to a merge that runs before it lands.
    val allItems: MediatorLiveData<HashMap<String, List<Item>>> by lazy {
        MediatorLiveData<HashMap<String, List<Item>>>().apply {
            val data = this
            data.value = hashMapOf()
            // The section's own items and the eager items both go through the parking split, so
            // whichever emits last owns the group it targets.
            data.addSource(section) {
                if (it != null) applyParkingSplit(data, it.items)
            }

            data.addSource(itemsEager) {
                if (it != null) applyParkingSplit(data, it)

            }
            // Closure and custom feeds both write ITEMS_OTHER, replacing whatever section or eager
            // items were there; null entries and entries whose conversion gives null are dropped,
            // and a missing item list stores an empty group.
            data.addSource(closure) {
                updateRefreshAnimation(it.status)
                if (it.status == Status.SUCCESS && it.data != null) {
                    val resp = it.data!!
                    val hm = hashMapOf<String, List<Item>>()
                    resp.items?.mapNotNull { it?.toItemFullForClosure() }.orEmpty().let {
                        hm.putAll(data.value!!)
                        hm[ITEMS_OTHER] = it
                        if (!shouldZoomeMap.containsKey(ITEMS_OTHER)) {
                            shouldZoomeMap[ITEMS_OTHER] = true
                        }
                        data.value = hm
                    }
                }
            }
            data.addSource(custom) {
                updateRefreshAnimation(it.status)
                if (it.status == Status.SUCCESS && it.data != null) {
                    val resp = it.data!!
                    val hm = hashMapOf<String, List<Item>>()
                    resp.items?.mapNotNull { it?.toItemFullForClosure() }.orEmpty().let {
                        hm.putAll(data.value!!)
                        hm[ITEMS_OTHER] = it
                        if (!shouldZoomeMap.containsKey(ITEMS_OTHER)) {
                            shouldZoomeMap[ITEMS_OTHER] = true
                        }
                        data.value = hm
                    }
                }
            }
            // A missing entity list or null extracted items leaves the map unchanged rather than
            // emptying the MHD group.
            data.addSource(mhd) {
                updateRefreshAnimation(it.status)
                if (it.status == Status.SUCCESS && it.data != null) {
                    val entities = it.data!!.entities
                    val items = entities?.extractItemsFull()
                    val hm = hashMapOf<String, List<Item>>()
                    items?.let {
                        hm.putAll(data.value!!)
                        hm[ITEMS_MHD] = it
                        if (!shouldZoomeMap.containsKey(ITEMS_MHD)) {
                            shouldZoomeMap[ITEMS_MHD] = true
                        }
                        data.value = hm
                    }
                }
            }
            // Only refreshes parking items already held: it adds no new items and leaves the map
            // alone while parkingItems has no value.
            data.addSource(parking) {
                updateRefreshAnimation(it.status)
                if (it.status == Status.SUCCESS && it.data != null) {
                    val ent = it.data?.entities
                    // Replace the free spots attribute of each parking item with the freshly loaded one
                    parkingItems.value?.let {
                        // For an item whose guid matches a loaded attribute's attributeItem, the
                        // list is rebuilt without its PARKING_FREE_SPOTS entries and the loaded
                        // attribute is appended, e.g. [TAG, PARKING, FREE_SPOTS old] becomes [TAG,
                        // PARKING, loaded]; the item objects are changed in place.
                        it.forEach {
                            val i = it as ItemFull
                            ent?.attribute?.forEach {
                                if (it.attributeItem == i.guid) {
                                    val l = arrayListOf<Attribute>()
                                    i.attributes?.forEach {
                                        if (it.type != AttributeType.PARKING_FREE_SPOTS.value) {
                                            l.add(it)
                                        }
                                    }
                                    l.add(it)
                                    i.attributes = l
                                }
                            }
                        }

                    }

                    // A fresh map is set even though the parking list is the same instance, so
                    // observers receive a new value after the in-place change.
                    val hm = hashMapOf<String, List<Item>>()
                    hm.putAll(data.value!!)
                    parkingItems.value?.let {
                        hm[ITEMS_PARKING] = it
                        if (!shouldZoomeMap.containsKey(ITEMS_PARKING)) {
                            shouldZoomeMap[ITEMS_PARKING] = true
                        }
                        data.value = hm
                    }
                }
            }

        }

    }


    private fun createMhdUrl() = MutableLiveData<String>()
    val mhdUrl: MutableLiveData<String> by lazy {
        createMhdUrl()
    }

    /**
     * Each new URL set on mhdUrl switches to a new fetch from MhdRepository.
     */
    val mhd: LiveData<Resource<CityguidePreparatorResponse>> by lazy {
        switchMap(mhdUrl) {
            MhdRepository.fetchMhd(it)
        }
    }
    private fun createClosureUrl() = MutableLiveData<String>()
    val closureUrl: MutableLiveData<String> by lazy {
        createClosureUrl()
    }
    val closure: LiveData<Resource<EditorItemResponse>> by lazy {
        switchMap(closureUrl) { ClosureRepository.fetchEditor(it) }
    }

    private fun createParkingUrl() = MutableLiveData<String>()
    val parkingUrl: MutableLiveData<String> by lazy {
        createParkingUrl()
    }
    /**
     * The parking feed uses the same fetch as mhd, only driven by its own URL.
     */
    val parking: LiveData<Resource<CityguidePreparatorResponse>> by lazy {
        switchMap(parkingUrl) {
            MhdRepository.fetchMhd(it)
        }
    }
    private fun createCustomUrl() = MutableLiveData<String>()
    val customUrl: MutableLiveData<String> by lazy {
        createCustomUrl()
    }
    /**
     * Custom items are fetched like closures but from CustomRepository, and land in the same
     * ITEMS_OTHER group.
     */
    val custom: LiveData<Resource<EditorItemResponse>> by lazy {
        switchMap(customUrl) { CustomRepository.fetchEditor(it) }
    }

}
