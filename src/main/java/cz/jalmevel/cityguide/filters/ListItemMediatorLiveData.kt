package cz.jalmevel.cityguide.filters

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.et_kutils.normalize
import java.util.Calendar

/**
 * The sections with their items narrowed by the list controls given (a null source is a control
 * the section does not have): the search text, the from/to dates, the limited section guids and the
 * filter tree; sortType 1 sorts the items by title, 2 by their first start date. [filtered] is
 * recomputed whenever any source changes.
 */
class ListItemMediatorLiveData(
        private val sections: LiveData<List<SectionFull>>,
        private val search: LiveData<String?>?,
        private val from: LiveData<Calendar?>?,
        private val to: LiveData<Calendar?>?,
        private val limitedGuids: LiveData<List<Long>>?,
        private val sortType: LiveData<Int>,
        private val filterTree: LiveData<FilterTree>?
) {
    val filtered: LiveData<List<SectionFull>> = MediatorLiveData<List<SectionFull>>().apply {
        listOfNotNull(sections, search, from, to, limitedGuids, sortType, filterTree).forEach { source ->
            addSource(source) { value = filter() ?: return@addSource }
        }
    }

    private fun filter(): List<SectionFull>? {
        val list = sections.value ?: return null
        val limited = limitedGuids?.value
        val text = search?.value?.normalize()
        val tree = filterTree?.value

        return list
                .filter { limited.isNullOrEmpty() || limited.contains(it.guid) }
                .map { section ->
                    SectionFull.fromBrief(section).apply {
                        items = section.items
                                .filter { text.isNullOrEmpty() || matches(it, text) }
                                .filter { inRange(it, from?.value, to?.value) }
                                .filter { tree == null || tree.noFiltered() || tree.shouldShowItem(it) }
                                .let { items ->
                                    when (sortType.value) {
                                        1 -> items.sortedBy { it.title }
                                        2 -> items.sortedBy { item -> item.dates.mapNotNull { it.startDate }.minOrNull() }
                                        else -> items
                                    }
                                }
                    }
                }
    }

    private fun matches(item: ItemFull, normalizedText: String): Boolean {
        return listOfNotNull(item.titleNormalized, item.subtitle?.normalize(), item.searchText?.normalize())
                .any { it.contains(normalizedText, ignoreCase = true) }
    }

    /** An item with a date range overlapping from..to (days included); no dates set keeps all. */
    private fun inRange(item: ItemFull, from: Calendar?, to: Calendar?): Boolean {
        if (from == null && to == null) {
            return true
        }
        val start = from?.let { startOfDay(it) }
        val end = to?.let { startOfDay(it).apply { add(Calendar.DAY_OF_MONTH, 1) } }
        return item.dates.any { date ->
            val dateStart = date.startDate ?: date.endDate ?: return@any false
            val dateEnd = date.endDate ?: dateStart
            (end == null || dateStart.before(end.time)) && (start == null || !dateEnd.before(start.time))
        }
    }

    private fun startOfDay(calendar: Calendar): Calendar = (calendar.clone() as Calendar).apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
}
