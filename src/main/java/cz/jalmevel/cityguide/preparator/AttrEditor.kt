/*
 * Holds one attribute as the editor's JSON gives it and turns it into a database Attribute.
 */
package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Json
import java.io.Serializable

/** An attribute of an editor item. */
data class AttrEditor(
    @Json(name = "type") var type: Int? = null,
    @Json(name = "value") var value: String? = null,
    @Json(name = "title") var title: String? = null,
    @Json(name = "text") var text: String? = null
) : Serializable {

    /**
     * Only the four shared fields carry over; guid stays 0, and the item, section, order, path and
     * url stay null.
     */
    fun toAttribute(): Attribute = Attribute(type = type, value = value, title = title, text = text)
}
