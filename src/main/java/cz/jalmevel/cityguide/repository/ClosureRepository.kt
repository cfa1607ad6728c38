package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.EditorItemResponse
import cz.jalmevel.et_kutils.network.vo.Resource

/** The closures of a map layer, from the editor. */
object ClosureRepository {
    fun fetchEditor(url: String): LiveData<Resource<EditorItemResponse>> =
        ClosureRepositoryFetchEditorResource(url).asLiveData()
}
