package cz.jalmevel.et_kutils.network.repository

import androidx.arch.core.executor.testing.InstantTaskExecutorRule
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cz.jalmevel.et_kutils.network.api.ApiEmptyResponse
import cz.jalmevel.et_kutils.network.api.ApiErrorResponse
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class NetworkBoundResourceTest {

    @get:Rule
    val instantTaskExecutorRule = InstantTaskExecutorRule()

    /** A stored list of names, refreshed by one call; the test answers the call. */
    private class NamesResource(val db: MutableLiveData<List<String>>) : NetworkBoundResource<List<String>, List<String>>() {
        val call = MutableLiveData<ApiResponse<List<String>>>()
        var saved: List<String>? = null

        override fun createCall(): LiveData<ApiResponse<List<String>>> = call

        override fun saveCallResult(item: List<String>) {
            saved = item
            db.postValue(item)
        }

        override fun shouldFetch(data: List<String>?) = true

        override fun loadFromDb(): LiveData<List<String>> = db
    }

    /** Observes the resource, then the call answers with response. */
    private fun run(resource: NamesResource, response: ApiResponse<List<String>>): List<Resource<List<String>>> {
        val values = mutableListOf<Resource<List<String>>>()
        resource.asLiveData().observeForever { values.add(it) }
        resource.call.value = response
        return values
    }

    @Test
    fun successIsSavedAndTheStoredDataComesBack() {
        val resource = NamesResource(MutableLiveData(listOf("old")))

        val values = run(resource, ApiSuccessResponse(listOf("new")))

        assertEquals(listOf("new"), resource.saved)
        assertEquals(
            listOf(Resource(Status.LOADING, listOf("old"), null), Resource(Status.SUCCESS, listOf("new"), null)),
            values
        )
    }

    @Test
    fun errorKeepsTheStoredDataWithTheMessage() {
        val resource = NamesResource(MutableLiveData(listOf("old")))

        val values = run(resource, ApiErrorResponse(500, "server down"))

        assertEquals(null, resource.saved)
        assertEquals(Resource(Status.ERROR, listOf("old"), "server down"), values.last())
    }

    @Test
    fun emptyResponseSavesNothingAndSucceedsWithTheStoredData() {
        val resource = NamesResource(MutableLiveData(listOf("old")))

        val values = run(resource, ApiEmptyResponse())

        assertEquals(null, resource.saved)
        assertEquals(Resource(Status.SUCCESS, listOf("old"), null), values.last())
    }
}
