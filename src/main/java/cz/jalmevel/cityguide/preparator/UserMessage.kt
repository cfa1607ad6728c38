package cz.jalmevel.cityguide.preparator

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A message for the user; the messenger counts the ones not yet visible.
 */
@Entity
class UserMessage {
    @PrimaryKey
    var guid: Long = 0

    var visible: Boolean = false
}
