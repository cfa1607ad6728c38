package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionFull

/**
 * One entry of a list that ListItemResolver turns into widgets: an item or a section, the section
 * it is shown under, and for a section the entries listed below it.
 */
class ListItem private constructor(
        val parentSection: SectionFull?,
        val item: ItemFull?,
        val section: SectionFull?,
        val subListItems: List<ListItem>?
) {
    /** [obj] is an ItemFull or a SectionFull, [additionalData] the section it is listed under. */
    constructor(obj: Any?, additionalData: Any?) : this(additionalData as? SectionFull, obj as? ItemFull, obj as? SectionFull, null)

    constructor(parentSection: SectionFull?, item: ItemFull) : this(parentSection, item, null, null)

    constructor(section: SectionFull, subListItems: List<ListItem>?, parent: SectionFull?) : this(parent, null, section, subListItems)
}
