package cz.jalmevel.et_kutils.network.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import cz.jalmevel.et_kutils.network.api.ApiEmptyResponse
import cz.jalmevel.et_kutils.network.api.ApiErrorResponse
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.network.vo.Resource

/**
 * One network call, nothing stored: LOADING, then SUCCESS with the body (null for an empty
 * response) or an error. The call is made on the first asLiveData, on the main thread.
 */
abstract class NetworkOnlyResource<T> {

    private val result: LiveData<Resource<T>> by lazy {
        MediatorLiveData<Resource<T>>().apply {
            value = Resource.loading(null)
            val apiResponse = createCall()
            addSource(apiResponse) { response ->
                removeSource(apiResponse)
                value = when (response) {
                    is ApiSuccessResponse -> Resource.success(response.body)
                    is ApiEmptyResponse -> Resource.success(null)
                    is ApiErrorResponse -> Resource.error(response, null)
                }
            }
        }
    }

    protected abstract fun createCall(): LiveData<ApiResponse<T>>

    fun asLiveData(): LiveData<Resource<T>> = result
}
