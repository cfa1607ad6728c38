/*
 * Maps one <date> element to a Room row that gives an item (dateItem) a start time and an end
 * time.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.tickaroo.tikxml.annotation.Attribute
import com.tickaroo.tikxml.annotation.Xml
import cz.jalmevel.et_importer.data.model.IUpdatable
import java.io.Serializable

/**
 * A date range of an item (<date>); either end may be missing.
 */
@Xml(name = "date")
@Entity
data class Date(
    @PrimaryKey
    @field:Attribute
    var guid: Long = 0,
    @field:Attribute
    var endDate: java.util.Date? = null,
    @field:Attribute
    var dateItem: Long? = null,
    @field:Attribute
    var startDate: java.util.Date? = null
) : IUpdatable<Date>, Serializable {

    /**
     * The guid is the key that pairs an incoming range with the stored one.
     */
    override val updatableGuid: Long
        get() = guid

    /**
     * Copies both ends and the item link, nulls included, so an end the new row lacks is cleared.
     * Inside this package Date means this entity, which is why the timestamps are written as
     * java.util.Date.
     */
    override fun updateFrom(other: Date) {
        endDate = other.endDate
        dateItem = other.dateItem
        startDate = other.startDate
    }
}
