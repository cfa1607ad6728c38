package cz.jalmevel.cityguide.filters

import cz.jalmevel.cityguide.constant.OptionType
import cz.jalmevel.cityguide.model.ControlFull
import cz.jalmevel.cityguide.preparator.Option

/**
 * Builds the filter levels from a control's options (see OptionType). Second-level options before
 * any first-level one go to one unnamed OR root. A second-level filter shows its option's name
 * (a map style's, say), else its value.
 */
object FilterParser {

    fun parse(options: List<Option>): List<Filter> {
        val roots = mutableListOf<Filter>()

        for (option in options.sortedBy { it.guid }) {
            val value = option.value ?: continue
            when (option.type) {
                OptionType.FIRST_LEVEL_FILTER.value ->
                    roots.add(Filter(value, value, FilterLevel.FIRST, FilterType.OR))
                OptionType.FIRST_LEVEL_FILTER_AND.value ->
                    roots.add(Filter(value, value, FilterLevel.FIRST, FilterType.AND))
                OptionType.SECOND_LEVEL_FILTER.value -> {
                    if (roots.isEmpty()) {
                        roots.add(Filter("", "", FilterLevel.FIRST, FilterType.OR))
                    }
                    val root = roots.last()
                    root.children.add(Filter(option.name ?: value, value, FilterLevel.SECOND, root.type))
                }
                OptionType.THIRD_LEVEL_FILTER.value -> {
                    val filter2 = roots.lastOrNull()?.children?.lastOrNull()
                            ?: FilterHelper.err(null, "Third level filter option ${option.guid} without a second level")
                    filter2?.children?.add(Filter(value, value, FilterLevel.THIRD, filter2.type))
                }
            }
        }

        return roots
    }

    /** The values of all second- and third-level filters (allCheckedByDefault). */
    fun allAsDefaults2And3(control: ControlFull): List<String> {
        return parse(control.options)
                .flatMap { it.children }
                .flatMap { listOf(it.value) + it.children.map { filter3 -> filter3.value } }
    }

    /** The last second-level filter of the first root (exactlyOneCheckedLast). */
    fun last2(control: ControlFull): List<String> {
        return listOfNotNull(parse(control.options).firstOrNull()?.children?.lastOrNull()?.value)
    }
}
