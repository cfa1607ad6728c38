package cz.jalmevel.et_kutils.defects

/**
 * A comment on a defect: its date as shown and its text.
 */
data class Comment(
    var dateText: String?,
    var text: String?
)
