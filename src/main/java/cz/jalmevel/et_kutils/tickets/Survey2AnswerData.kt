package cz.jalmevel.et_kutils.tickets

import com.squareup.moshi.Json

/**
 * The user's answer to one question (id is the question's id), as sent to the server and kept
 * as an unfinished draft.
 */
data class Survey2AnswerData(
    @Json(name = "id") var id: String? = null,
    @Json(name = "choices") var choices: List<String>? = null,
    @Json(name = "otherText") var otherText: String? = null,
    @Json(name = "otherTextChecked") var otherTextChecked: Boolean = false,
    @Json(name = "text") var text: String? = null,
    @Json(name = "number") var number: Float? = null
)
