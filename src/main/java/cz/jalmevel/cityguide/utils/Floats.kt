/*
 * Reads a resource value, following references, and returns its data read as a float.
 */
package cz.jalmevel.cityguide.utils

import android.util.TypedValue

import cz.jalmevel.et_kutils.appContext

class Floats {
    companion object {
        fun get(res: Int): Float {
            val outValue = TypedValue()
            appContext.resources.getValue(res, outValue, true)
            return outValue.float
        }
    }
}
