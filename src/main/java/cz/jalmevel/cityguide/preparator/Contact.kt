/*
 * Maps one <contact> element to a Room row that is linked to its item by contactItem. Later
 * imports find the stored row again by its guid.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.tickaroo.tikxml.annotation.Attribute
import com.tickaroo.tikxml.annotation.PropertyElement
import com.tickaroo.tikxml.annotation.Xml
import cz.jalmevel.et_importer.data.model.IUpdatable
import java.io.Serializable

/**
 * A contact of an item (<contact>); type 1 = phone, 2 = e-mail, 3 = web.
 */
@Xml(name = "contact")
@Entity
data class Contact(
    @PrimaryKey
    @field:Attribute
    var guid: Long = 0,
    @field:Attribute
    var type: Int? = null,
    @field:PropertyElement
    var value: String? = null,
    @field:Attribute
    var contactItem: Long? = null
) : IUpdatable<Contact>, Serializable {

    /**
     * Exposes guid as the key that pairs a new contact row with the stored one.
     */
    override val updatableGuid: Long
        get() = guid

    /**
     * Copies all three other columns, nulls included, and leaves guid as it is.
     */
    override fun updateFrom(other: Contact) {
        type = other.type
        value = other.value
        contactItem = other.contactItem
    }
}
