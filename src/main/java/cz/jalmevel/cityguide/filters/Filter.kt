package cz.jalmevel.cityguide.filters

import cz.jalmevel.cityguide.Icon

/**
 * One node of a FilterTree: a root (FIRST) groups second-level filters, which may group third-level
 * ones. value is matched, lowercased, against the items' TAG attributes.
 */
class Filter(
        val text: String,
        val value: String,
        val level: FilterLevel,
        val type: FilterType,
        val icon: Icon? = null,
        val children: MutableList<Filter> = mutableListOf()
) {
    val valueLowerCase: String = value.lowercase(LOCALE)

    var selected: Boolean = false
    var hidden: Boolean = false

    /**
     * The selected, visible filters below this one: a selected child stands for its whole subtree,
     * otherwise its own active descendants are listed.
     */
    val activeFiltersForSubtree: List<Filter>
        get() = children.flatMap { if (it.selected && !it.hidden) listOf(it) else it.activeFiltersForSubtree }

    fun deepCopy(): Filter = Filter(text, value, level, type, icon, children.mapTo(mutableListOf()) { it.deepCopy() })
            .also {
                it.selected = selected
                it.hidden = hidden
            }
}
