package cz.jalmevel.et_kutils

import android.graphics.Color

/**
 * What a widget uses where it sets no value of its own.
 */
object Defaults {
    var backgroundColor: Int = Color.TRANSPARENT
    var textColor: Int = Color.BLACK
    var paddingLeft: Int = 16.dp
    var paddingTop: Int = 8.dp
    var paddingRight: Int = 16.dp
    var paddingBottom: Int = 8.dp
}
