package cz.jalmevel.et_kutils.network.repository

import androidx.arch.core.executor.ArchTaskExecutor
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import cz.jalmevel.et_kutils.network.api.ApiEmptyResponse
import cz.jalmevel.et_kutils.network.api.ApiErrorResponse
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.network.vo.Resource

/**
 * Data kept in the database and refreshed from the network: the stored data is shown (LOADING)
 * while the call runs; a result is saved off the main thread and the stored data then comes as
 * SUCCESS. On an error the stored data comes with the error status. Built on the first asLiveData,
 * on the main thread.
 */
abstract class NetworkBoundResource<ResultType, RequestType> {

    private val result: MediatorLiveData<Resource<ResultType>> by lazy {
        MediatorLiveData<Resource<ResultType>>().also { result ->
            result.value = Resource.loading(null)
            val dbSource = loadFromDb()
            result.addSource(dbSource) { data ->
                result.removeSource(dbSource)
                if (shouldFetch(data)) {
                    fetchFromNetwork(dbSource)
                } else {
                    result.addSource(dbSource) { newData -> setValue(Resource.success(newData)) }
                }
            }
        }
    }

    private fun setValue(newValue: Resource<ResultType>) {
        if (result.value != newValue) {
            result.value = newValue
        }
    }

    private fun fetchFromNetwork(dbSource: LiveData<ResultType>) {
        val apiResponse = createCall()
        result.addSource(dbSource) { newData -> setValue(Resource.loading(newData)) }
        result.addSource(apiResponse) { response ->
            result.removeSource(apiResponse)
            result.removeSource(dbSource)
            when (response) {
                is ApiSuccessResponse -> {
                    ArchTaskExecutor.getInstance().executeOnDiskIO {
                        saveCallResult(response.body)
                        ArchTaskExecutor.getInstance().postToMainThread {
                            result.addSource(loadFromDb()) { newData -> setValue(Resource.success(newData)) }
                        }
                    }
                }
                is ApiEmptyResponse -> {
                    result.addSource(loadFromDb()) { newData -> setValue(Resource.success(newData)) }
                }
                is ApiErrorResponse -> {
                    result.addSource(dbSource) { newData -> setValue(Resource.error(response, newData)) }
                }
            }
        }
    }

    protected abstract fun createCall(): LiveData<ApiResponse<RequestType>>

    /** Runs off the main thread. */
    protected abstract fun saveCallResult(item: RequestType)

    protected abstract fun shouldFetch(data: ResultType?): Boolean

    protected abstract fun loadFromDb(): LiveData<ResultType>

    fun asLiveData(): LiveData<Resource<ResultType>> = result
}
