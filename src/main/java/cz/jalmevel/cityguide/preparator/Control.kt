/*
 * Maps one <control> element to a Room row of a section's controls. A row with no controlSection
 * belongs to the app itself, and ControlDao.loadRootByType reads those. For the STACK type, url
 * names a follow-up feed.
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
 * A control of a section (<control>): filter, search, sort, action bar icon... (ControlType).
 */
@Xml(name = "control")
@Entity
open class Control : IUpdatable<Control>, Serializable {
    @PrimaryKey
    @Attribute
    var guid: Long = 0

    /**
     * Null marks one of the app's own controls, not a section's.
     */
    @Attribute
    var controlSection: Long? = null

    @Attribute
    var type: Int? = null

    @PropertyElement
    var value: String? = null

    @PropertyElement
    var url: String? = null

    @PropertyElement
    var iconUrl: String? = null

    override val updatableGuid: Long
        get() = guid

    /**
     * Copies every column except guid, nulls included, so a missing value clears the stored one.
     */
    override fun updateFrom(other: Control) {
        controlSection = other.controlSection
        type = other.type
        value = other.value
        url = other.url
        iconUrl = other.iconUrl
    }
}
