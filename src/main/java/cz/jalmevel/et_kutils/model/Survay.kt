package cz.jalmevel.et_kutils.model

import com.squareup.moshi.Json

/**
 * A survey in JSON: pages of elements (questions).
 */
data class Survay(
    @Json(name = "locale") var locale: String? = null,
    @Json(name = "pages") var pages: List<Page>? = null
) {
    data class Page(
        @Json(name = "name") var name: String? = null,
        @Json(name = "elements") var elements: List<Element>? = null
    )
}
