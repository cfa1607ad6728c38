/*
 * Wraps one editor request for a fixed URL. The constructor stores the address, and createCall
 * gives NetworkOnlyResource a LiveData holding the closure items fetched through the shared editor
 * client.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.EditorItemResponse
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource

/**
 * A resource class that is responsible for loading data from network.
 */
class ClosureRepositoryFetchEditorResource(url: String) : NetworkOnlyResource<EditorItemResponse>() {
    private val url = url
    /**
     * Each invocation asks the editor client again with the same stored URL.
     */
    override fun createCall(): LiveData<ApiResponse<EditorItemResponse>> {
        return CityguideClient.editorInstance.getClosureItems(url = url)
    }
}
