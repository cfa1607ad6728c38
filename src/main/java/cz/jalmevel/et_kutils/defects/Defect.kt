package cz.jalmevel.et_kutils.defects

import java.util.UUID

/**
 * A reported defect: one being written (editable, kept in DefectsPrefs until sent) or one read
 * from the server (not editable). A new defect gets a random UUID id.
 */
data class Defect(
    var id: String? = UUID.randomUUID().toString(),
    var title: String? = null,
    var subtitle: String? = null,
    var desc: String = "",
    var lat: Double? = null,
    var lng: Double? = null,
    var category: String? = null,
    var imagePath: String? = null,
    var thumbnailPath: String? = null,
    var address: String? = null,
    var time: String? = null,
    var email: String? = null,
    var editable: Boolean = true,
    var comments: List<Comment>? = null
)
