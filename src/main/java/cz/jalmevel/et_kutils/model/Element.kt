package cz.jalmevel.et_kutils.model

import com.squareup.moshi.Json

/**
 * One question of a Survay page. type is radiogroup, checkbox, text or rating. correctAnswer is one
 * choice or a list of them.
 */
data class Element(
    @Json(name = "type") var type: String? = null,
    @Json(name = "name") var name: String? = null,
    @Json(name = "commentText") var commentText: String? = null,
    @Json(name = "choices") var choices: List<String>? = null,
    @Json(name = "correctAnswer") var correctAnswer: Any? = null,
    @Json(name = "defaultValue") var defaultValue: Int? = null
)
