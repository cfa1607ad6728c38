/*
 * Maps one <attribute> element both to a Room row and to tikxml fields. The links to parents and
 * the numbers come as XML attributes; the texts and the file path come as child elements.
 * updatableGuid and updateFrom are the IUpdatable side of insertOrUpdate, which matches stored
 * rows by guid.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.tickaroo.tikxml.annotation.Attribute as XmlAttribute
import com.tickaroo.tikxml.annotation.PropertyElement
import com.tickaroo.tikxml.annotation.Xml
import cz.jalmevel.et_importer.data.model.IUpdatable
import cz.jalmevel.et_importer.data.type.StringPath
import java.io.Serializable

/**
 * An attribute of an item (<attribute>) of the kind given by type (AttributeType): a value, a text,
 * a link or a file (path, downloaded while parsing).
 */
@Xml(name = "attribute")
@Entity
data class Attribute(
    @PrimaryKey
    @field:XmlAttribute
    var guid: Long = 0,
    @field:XmlAttribute
    var attributeItem: Long? = null,
    @field:XmlAttribute
    var attributeSection: Long? = null,
    @field:XmlAttribute
    var sortIndex: Int? = null,
    @field:PropertyElement
    var text: String? = null,
    @field:PropertyElement
    var title: String? = null,
    @field:PropertyElement
    var path: StringPath? = null,
    @field:XmlAttribute
    var type: Int? = null,
    @field:PropertyElement
    var value: String? = null,
    @field:PropertyElement
    var url: String? = null
) : IUpdatable<Attribute>, Serializable {

    /**
     * The guid is the key that pairs an incoming attribute with the stored one.
     */
    override val updatableGuid: Long
        get() = guid

    /**
     * Copies every column except guid, nulls included, so a field that the new row lacks is
     * cleared in the stored row.
     */
    override fun updateFrom(other: Attribute) {
        // attributeItem or attributeSection ties the attribute to its parent, and either may be
        // null.
        attributeItem = other.attributeItem
        attributeSection = other.attributeSection
        sortIndex = other.sortIndex
        text = other.text
        title = other.title
        path = other.path
        type = other.type
        value = other.value
        url = other.url
    }
}
