/*
 * Maps one <item> element to a Room row of the content, linked to its section by itemSection.
 * Setting the title also stores its normalized form, so both the parser and updateFrom keep
 * titleNormalized in step with the title. Stored rows are matched by guid and refreshed through
 * updateFrom.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.tickaroo.tikxml.annotation.Attribute
import com.tickaroo.tikxml.annotation.PropertyElement
import com.tickaroo.tikxml.annotation.Xml
import cz.jalmevel.et_importer.data.model.IUpdatable
import cz.jalmevel.et_importer.data.type.StringPath
import cz.jalmevel.et_kutils.normalize
import java.io.Serializable

/**
 * A content item of the feed (<item>); it belongs to the section itemSection.
 */
@Xml(name = "item")
@Entity
open class Item : IUpdatable<Item>, Serializable {
    @PrimaryKey
    @Attribute
    var guid: Long = 0

    /**
     * A null value, or a guid with no Section row, puts the item in ItemDao.loadAllToBeDeleted.
     */
    @Attribute
    var itemSection: Long? = null

    @Attribute
    var type: Int? = null

    @PropertyElement
    var title: String? = null
        set(value) {
            field = value
            // Kept with the title for the search query, which matches the normalized search text.
            titleNormalized = value?.normalize()
        }

    /**
     * It has no XML annotation, so it never comes from the feed; it comes only from the title
     * setter or from a row that Room reads back.
     */
    var titleNormalized: String? = null

    @PropertyElement
    var subtitle: String? = null

    @PropertyElement
    var text: String? = null

    @PropertyElement
    var place: String? = null

    @PropertyElement
    var time: String? = null

    /**
     * ItemDao looks items up by this url in loadItemGuid and loadByUrls.
     */
    @PropertyElement
    var url: String? = null

    @PropertyElement
    var iconUrl: String? = null

    /** The marker colour, as "#RRGGBB". */
    @PropertyElement
    var color: String? = null

    @PropertyElement
    var thumbnailUrl: String? = null

    /** The map pin's colour set (MHD stops: 9000 to 9003). */
    @PropertyElement
    var iconId: Int? = null

    @PropertyElement
    var thumbnailPath: StringPath? = null

    @PropertyElement
    var searchText: String? = null

    /**
     * ItemDao.loadBySectionUrl sorts by this value, newest first.
     */
    @Attribute
    var releaseDate: java.util.Date? = null

    /**
     * BaseItemDao.getNewItemCount counts the items whose createdOn is later than a given time. An
     * item with a null createdOn is counted only when that time is also null.
     */
    @Attribute
    var createdOn: java.util.Date? = null

    @Attribute
    var latitude: Float? = null

    @Attribute
    var longitude: Float? = null

    override val updatableGuid: Long
        get() = guid

    override fun updateFrom(other: Item) {
        itemSection = other.itemSection
        type = other.type
        // Goes through the setter, which recomputes titleNormalized; that column is not copied on
        // its own.
        title = other.title
        subtitle = other.subtitle
        text = other.text
        place = other.place
        time = other.time
        url = other.url
        iconUrl = other.iconUrl
        color = other.color
        thumbnailUrl = other.thumbnailUrl
        iconId = other.iconId
        thumbnailPath = other.thumbnailPath
        searchText = other.searchText
        releaseDate = other.releaseDate
        createdOn = other.createdOn
        latitude = other.latitude
        longitude = other.longitude
    }
}
