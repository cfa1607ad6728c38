package cz.jalmevel.cityguide.preparator

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.tickaroo.tikxml.annotation.Attribute
import com.tickaroo.tikxml.annotation.PropertyElement
import com.tickaroo.tikxml.annotation.Xml
import cz.jalmevel.et_importer.data.model.IUpdatable
import java.io.Serializable

/**
 * A section of the feed (<section>); sectionSection is the parent section, null for a root.
 */
@Xml(name = "section")
@Entity
open class Section : IUpdatable<Section>, Serializable {
    @PrimaryKey
    @Attribute
    var guid: Long = 0

    @Attribute
    var sectionSection: Long? = null

    @Attribute
    var type: Int? = null

    @Attribute
    var sortIndex: Int? = null

    @PropertyElement
    var title: String? = null

    /** The colour as "RRGGBB" (no '#'); empty when the feed gives none. */
    @PropertyElement
    var color: String = ""

    @PropertyElement
    var iconUrl: String? = null

    @PropertyElement
    var url: String? = null

    @PropertyElement
    var searchText: String? = null

    override val updatableGuid: Long
        get() = guid

    override fun updateFrom(other: Section) {
        sectionSection = other.sectionSection
        type = other.type
        sortIndex = other.sortIndex
        title = other.title
        color = other.color
        iconUrl = other.iconUrl
        url = other.url
        searchText = other.searchText
    }
}
