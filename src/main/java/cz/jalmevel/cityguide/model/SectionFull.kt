/*
 * Adds a section's Room-loaded items to SectionBrief, and fromBrief builds one from a brief.
 */
package cz.jalmevel.cityguide.model

import androidx.room.Relation
import cz.jalmevel.cityguide.preparator.Item
import java.io.Serializable

class SectionFull: SectionBrief(), Serializable {
    /**
     * Room loads the Item rows whose itemSection matches this section's guid.
     */
    @Relation(parentColumn = "guid", entityColumn = "itemSection", entity = Item::class)
    var items: List<ItemFull> = listOf()

    companion object{
        // The result keeps an empty items list.
        fun fromBrief(s: SectionBrief) = SectionFull().apply {
            guid = s.guid
            updateFrom(s)
            controls = s.controls
        }
    }
}
