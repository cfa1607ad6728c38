/*
 * A feed option read from XML and stored by Room under its guid. updateFrom lets an existing row
 * take over another instance's values while keeping its key.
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
 * An option of a control (<option>), e.g. one value of a filter.
 */
@Xml(name = "option")
@Entity
data class Option(
    @PrimaryKey
    @field:Attribute
    var guid: Long = 0,
    @field:Attribute
    var optionControl: Long? = null,
    @field:Attribute
    var type: Int? = null,
    @field:PropertyElement
    var value: String? = null,
    @field:PropertyElement
    var name: String? = null,
    @field:PropertyElement
    var iconUrl: String? = null
) : IUpdatable<Option>, Serializable {

    /**
     * Returns the primary key.
     */
    override val updatableGuid: Long
        get() = guid

    /**
     * Copies every field except guid, nulls included, so a null in other clears the value here. A
     * new field must be added to this list too.
     */
    override fun updateFrom(other: Option) {
        optionControl = other.optionControl
        type = other.type
        value = other.value
        name = other.name
        iconUrl = other.iconUrl
    }
}
