package cz.jalmevel.cityguide.fragment

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Convenience: get an element or null if missing or JSON null.
 */
fun JsonObject.getOrNull(key: String): JsonElement? {
    val e = get(key) ?: return null
    // A JSON null is treated the same as a missing key.
    return if (e.isJsonNull) null else e
}
