/*
 * Extends a stored section with its controls, which Room fills in when a query returns this type.
 */
package cz.jalmevel.cityguide.model

import androidx.room.Relation
import cz.jalmevel.cityguide.preparator.Control
import cz.jalmevel.cityguide.preparator.Section
import java.io.Serializable

/**
 * A section with its controls.
 */
open class SectionBrief : Section(), Serializable {
    /**
     * Room collects each Control whose controlSection equals this section's guid; a section with
     * none gets an empty list.
     */
    @Relation(parentColumn = "guid", entityColumn = "controlSection", entity = Control::class)
    var controls: List<ControlFull> = listOf()
}
