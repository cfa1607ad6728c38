package cz.jalmevel.et_kutils.widgetBase

import java.util.HashMap

/**
 * Two-way map between widget class names and view type ids. Ids run 0..n-1 in registration order.
 */
class MyMapperContext {
    // Register items for order and context
    private val registerMap =  HashMap<String, Int>()
    private val typesById =  HashMap<Int, String>()

    // Add new item
    fun register(className: String) {
        // Registering again keeps the existing id. Nothing is ever removed, so an id is never
        // reused.
        if (!registerMap.containsKey(className)) {
            val i = registerMap.size
            registerMap.put(className, i)
            typesById.put(i, className)
        }
    }

    // get class name assigned to int id
    fun getWidgetClassName(i: Int): String? {
        return typesById.get(i)
    }

    // Get view type id for given class
    fun getViewMapperType(className: String): Int {
        val out = registerMap.get(className)
        if (out == null) {
            throw IllegalArgumentException("Unregistered view mapper class " + className)
        } else {
            return out
        }
    }
}
