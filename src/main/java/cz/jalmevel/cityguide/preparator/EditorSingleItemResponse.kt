/*
 * Adds an optional item on top of the fields inherited from EditorErrorResponse.
 */
package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Json

data class EditorSingleItemResponse(
    @Json(name = "item") val item: EditorItemWithAttributes? = null
) : EditorErrorResponse()
