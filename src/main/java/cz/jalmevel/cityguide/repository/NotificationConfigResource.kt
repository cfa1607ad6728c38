/*
 * Loads notification configuration with NotificationPrefs as the local store. Cached data comes
 * from the preferences LiveData, and a fetch is requested whatever is cached.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.model.NotifBody
import cz.jalmevel.cityguide.model.NotifResponse
import cz.jalmevel.cityguide.model.TopicsRequest
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.utils.NotificationPrefs
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkBoundResource

class NotificationConfigResource : NetworkBoundResource<NotifBody, NotifResponse>() {
    override fun createCall(): LiveData<ApiResponse<NotifResponse>> {
        // Both topic sets are empty, so this request names no topics to subscribe to or
        // unsubscribe from.
        return CityguideClient.notificationInstance.updateTopics(TopicsRequest(setOf(), setOf()))
    }

    override fun saveCallResult(res: NotifResponse) {
        // A response with a null body leaves the stored value untouched.
        res.body?.let {
            NotificationPrefs.notificationResponse = it
        }
    }

    override fun loadFromDb(): LiveData<NotifBody> {
        return NotificationPrefs.getNotifivationResponseLiveData()
    }

    override fun shouldFetch(data: NotifBody?): Boolean = true
}
