/*
 * Helpers over a list of controls that find the first control whose type equals a given
 * ControlType value and run a callback once. On an empty list or no match, nothing runs.
 */
package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.model.ControlFull

fun List<ControlFull>.withFirst(controlType: ControlType, fnc: (ControlFull) -> Unit) {
    firstOrNull { control ->
        control.type == controlType.value
    }?.let { cnt -> fnc(cnt) }
}

fun List<ControlFull>.ifFirst(controlType: ControlType, fnc: () -> Unit) {
    firstOrNull { control ->
        control.type == controlType.value
    }?.let { fnc() }
}

/**
 * Matches either type; whichever matching control comes first in the list triggers the callback.
 */
fun List<ControlFull>.ifFirst(controlType1: ControlType, controlType2: ControlType, fnc: () -> Unit) {
    firstOrNull { control ->
        control.type == controlType1.value || control.type == controlType2.value
    }?.let { fnc() }
}
