package cz.jalmevel.cityguide.model

import androidx.room.Ignore
import androidx.room.Relation
import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.preparator.Contact
import cz.jalmevel.cityguide.preparator.Date
import cz.jalmevel.cityguide.preparator.Item
import cz.jalmevel.cityguide.utils.EditorItem

/**
 * An item with its attributes, dates and contacts. Items built outside the database (the editor's)
 * may also carry an HTML text and the parent section.
 */
class ItemFull : Item() {
    @Relation(parentColumn = "guid", entityColumn = "attributeItem")
    var attributes: List<Attribute> = listOf()

    @Relation(parentColumn = "guid", entityColumn = "dateItem")
    var dates: List<Date> = listOf()

    @Relation(parentColumn = "guid", entityColumn = "contactItem")
    var contacts: List<Contact> = listOf()

    @Ignore
    var textHtml: String? = null

    @Ignore
    var parentSectionBrief: SectionBrief? = null

    @Ignore
    var originaEditorItem: EditorItem? = null
}
