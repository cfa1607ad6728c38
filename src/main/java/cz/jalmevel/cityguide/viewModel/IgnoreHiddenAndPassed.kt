package cz.jalmevel.cityguide.viewModel

import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.utils.ItemUtils
import java.util.Date

/**
 * The items to show: without those not released yet (releaseDate in the future) and those whose
 * dates have all passed (items without dates stay).
 */
fun ignoreHiddenAndPassed(items: List<ItemFull>): List<ItemFull> {
    val now = Date()
    return items.filter { item ->
        item.releaseDate?.after(now) != true
                && (item.dates.isEmpty() || ItemUtils.getRelevantDates(item.dates)?.isNotEmpty() == true)
    }
}

/** The sections with their items passed through ignoreHiddenAndPassed. */
fun sectionignoreHiddenAndPassed(sections: List<SectionFull>): List<SectionFull> {
    return sections.map { section ->
        SectionFull.fromBrief(section).apply { items = ignoreHiddenAndPassed(section.items) }
    }
}
