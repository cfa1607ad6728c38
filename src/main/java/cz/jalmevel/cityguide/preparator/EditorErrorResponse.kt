package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Json

/** The error fields of an editor answer. */
open class EditorErrorResponse(
    @Json(name = "error") var error: String? = null
)
