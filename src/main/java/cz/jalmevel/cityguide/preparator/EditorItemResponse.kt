package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Json

/** The editor's list of items (getClosureItems). */
class EditorItemResponse(
    @Json(name = "items") val items: List<EditorItemWithAttributes?>? = null
) : EditorErrorResponse()
