package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.EditorItemWithAttributes
import cz.jalmevel.et_kutils.appContext
import java.io.Serializable

/** The editor's own data of an item shown in the app (who made it, when it was approved). */
class EditorItem(
    val id: Int?,
    val creator: String?,
    val createdAt: String?,
    val approvedAt: String?
) : Serializable {
    companion object {
        fun fromEditorItemWithAttributesRes(res: EditorItemWithAttributes) =
            EditorItem(res.id, res.creator, res.created_at, res.approved_at)

        /** The publish state of an editor's item (the subtitle placeholder publishState); none for other items. */
        fun getPublishStateString(item: EditorItem?): String = when {
            item == null -> ""
            item.approvedAt.isNullOrBlank() -> appContext.getString(R.string.publish_state_waiting)
            else -> appContext.getString(R.string.publish_state_approved)
        }
    }
}
