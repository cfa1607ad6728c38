/*
 * A Room result type: one Control row together with its Option rows.
 */
package cz.jalmevel.cityguide.model

import androidx.room.Relation
import cz.jalmevel.cityguide.preparator.Control
import cz.jalmevel.cityguide.preparator.Option

/**
 * A control with its options.
 */
class ControlFull : Control() {
    /**
     * Holds the options whose optionControl equals this control's guid; empty when none match.
     */
    @Relation(parentColumn = "guid", entityColumn = "optionControl")
    var options: List<Option> = listOf()
}
