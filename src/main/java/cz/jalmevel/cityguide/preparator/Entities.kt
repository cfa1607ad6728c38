package cz.jalmevel.cityguide.preparator

import com.tickaroo.tikxml.annotation.Element
import com.tickaroo.tikxml.annotation.Xml
import cz.jalmevel.cityguide.model.ItemFull

/**
 * The rows of one feed (<entities>), each kind a flat list linked by the parent guid columns.
 */
@Xml(name = "entities")
@JvmSuppressWildcards
class Entities {
    @Element(name = "section")
    @JvmField
    var section: List<Section>? = null

    @Element(name = "control")
    @JvmField
    var control: List<Control>? = null

    @Element(name = "option")
    @JvmField
    var option: List<Option>? = null

    @Element(name = "item")
    @JvmField
    var item: List<Item>? = null

    @Element(name = "attribute")
    @JvmField
    var attribute: List<Attribute>? = null

    @Element(name = "date")
    @JvmField
    var date: List<Date>? = null

    @Element(name = "contact")
    @JvmField
    var contact: List<Contact>? = null

    /**
     * The items with their own attributes, dates and contacts, as the database would give them;
     * null when the feed has no items.
     */
    fun extractItemsFull(): List<ItemFull>? = item?.map { i ->
        ItemFull().apply {
            guid = i.guid
            updateFrom(i)
            attributes = attribute.orEmpty().filter { it.attributeItem == i.guid }
            dates = date.orEmpty().filter { it.dateItem == i.guid }
            contacts = contact.orEmpty().filter { it.contactItem == i.guid }
        }
    }
}
