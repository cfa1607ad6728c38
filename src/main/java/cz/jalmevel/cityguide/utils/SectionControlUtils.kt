/*
 * Reads settings from a section's controls, where each helper takes the first control of a given
 * type and falls back to a default when the section, control or value is missing.
 */
package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.constant.ItemType
import cz.jalmevel.cityguide.constant.OptionType
import cz.jalmevel.cityguide.model.SectionBrief

class SectionControlUtils {
    companion object {
        fun extractCategories(section: SectionBrief?): HashMap<String, String>
        {
            if (section == null)
                return HashMap()

            // Values of second-level filter options map to themselves, so "park" and "museum" give
            // {park=park, museum=museum}. Null values are dropped and duplicates collapse.
            return HashMap(section.controls
                ?.firstOrNull { it.type == ControlType.FILTER.value}
                ?.options
                ?.filter { it.type == OptionType.SECOND_LEVEL_FILTER.value }
                ?.mapNotNull {
                    if (it.value != null) it.value!! to it.value!! else null
                }
                ?.toMap() ?: mapOf())
        }

        fun extractSlug(section: SectionBrief?): String
        {
            // Returns "?" when there is no slug control.
            return section?.controls?.firstOrNull { it.type == ControlType.SECTION_SLUG.value}?.value ?: "?"
        }

        fun extractDefaultItemType(section: SectionBrief?): ItemType
        {
            val ret = section?.controls
                ?.firstOrNull { it.type == ControlType.DEFAULT_ITEM_TYPE.value}?.value?.toIntOrNull()

            // A value that isn't numeric, or that matches no ItemType, yields ItemType.DEFAULT.
            return ItemType.values().firstOrNull { x -> x.value == ret } ?: ItemType.DEFAULT
        }
    }
}
