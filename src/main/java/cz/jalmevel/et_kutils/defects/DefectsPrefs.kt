package cz.jalmevel.et_kutils.defects

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import cz.jalmevel.et_kutils.appContext

/**
 * The defects not sent yet and the thumbnails of the sent ones (by the guid the server gave them).
 */
object DefectsPrefs {
    private const val INCOMPLETE_DEFECTS = "INCOMPLETE_DEFECTS"
    private const val THUMBNAIL = "THUMBNAIL"

    val prefs: SharedPreferences by lazy { appContext.getSharedPreferences("DefectsPrefs", Context.MODE_PRIVATE) }

    /**
     * Set replaces the whole list.
     */
    var inCompleteDefects: List<Defect>?
        get() = DefectConvertors().defectsFromJson(prefs.getString(INCOMPLETE_DEFECTS, null))
        set(value) = prefs.edit { putString(INCOMPLETE_DEFECTS, value?.let { DefectConvertors().defectsToJson(it) }) }

    /**
     * The incomplete defects, updated on every change.
     */
    val favoritesLiveData: SharedPreferenceDefectListLiveData by lazy {
        SharedPreferenceDefectListLiveData(prefs, INCOMPLETE_DEFECTS, listOf())
    }

    /**
     * Adds the defect, or replaces the one with its id.
     */
    fun saveInCompleteDefect(defect: Defect) {
        inCompleteDefects = (inCompleteDefects?.filter { it.id != defect.id } ?: listOf()) + defect
    }

    fun deleteInCompleteDefects(defect: Defect) {
        defect.id?.let { deleteInCompleteDefectsById(it) }
    }

    fun deleteInCompleteDefectsById(id: String) {
        inCompleteDefects = inCompleteDefects?.filter { it.id != id }
    }

    fun saveThumbnailForDefect(guid: Long, path: String) {
        prefs.edit { putString("${THUMBNAIL}_$guid", path) }
    }

    fun getThumbnailForDefect(guid: Long): String? = prefs.getString("${THUMBNAIL}_$guid", null)
}
