/*
 * Keeps the local Survey2 table in step with the server list. loadFromDb supplies the stored
 * surveys, and shouldFetch always asks for a network refresh. saveCallResult replaces the stored
 * rows with the server's list while keeping each survey's geolocation unlock.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.getLocalDB
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkBoundResource
import cz.jalmevel.et_kutils.tickets.Survey2
import cz.jalmevel.et_kutils.tickets.Survey2ListRes

class Survey2ListResource : NetworkBoundResource<List<Survey2>?, Survey2ListRes>() {
    override fun createCall(): LiveData<ApiResponse<Survey2ListRes>> {
        return CityguideClient.survey2Instance.getSurvey2()
    }

    override fun saveCallResult(item: Survey2ListRes) {
        // If the body or its list is null, the method returns before any database write, so the
        // stored surveys stay as they were.
        val newList = item.body?.list ?: return
        // Read the locally unlocked surveys before the old records are removed
        val oldList = getLocalDB(appContext).survey2Dao()?.let {
            it.loadAllUnlocked()
        }
        getLocalDB(appContext).survey2Dao().deleteNotInAll(newList.map { it.id })
        // Example: stored unlocked ids {a}, server list {a, b}; a is marked geolocationUnlocked
        // before insert, and b keeps the server value.
        oldList?.forEach { oldItem ->
            val newItem = newList.find { it.id == oldItem.id }
            newItem?.geolocationUnlocked = true
        }
        getLocalDB(appContext).survey2Dao().insertAll(newList)
    }

    /**
     * Returns true for any data, including null, so every load also calls the server.
     */
    override fun shouldFetch(data: List<Survey2>?): Boolean {
        return true
    }

    override fun loadFromDb(): LiveData<List<Survey2>?> {
        return getLocalDB(appContext).survey2Dao().loadAll()
    }

}
