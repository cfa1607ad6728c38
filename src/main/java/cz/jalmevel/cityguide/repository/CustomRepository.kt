package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.EditorItemResponse
import cz.jalmevel.et_kutils.network.vo.Resource

/** The items of a custom map layer, from the editor. */
object CustomRepository {
    fun fetchEditor(url: String): LiveData<Resource<EditorItemResponse>> =
        CustomRepositoryFetchEditorResource(url).asLiveData()
}
