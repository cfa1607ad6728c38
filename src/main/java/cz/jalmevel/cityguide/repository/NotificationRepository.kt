package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.model.NotifBody
import cz.jalmevel.cityguide.model.NotifResponse
import cz.jalmevel.cityguide.model.TopicsRequest
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.vo.Resource
import retrofit2.Call

/** Push notification topics: their groups with this device's choices (kept in NotificationPrefs), and the changes sent. */
class NotificationRepository {
    /** The stored groups, then the server's (the settings' topics). */
    fun notificationConfig(): LiveData<Resource<NotifBody>> = NotificationConfigResource().asLiveData()

    /** Run by PushNotificationTokenUpdateWorker, off the main thread. */
    fun updateTopicsCall(subscribed: Set<String>, unsubscribed: Set<String>): Call<NotifResponse> =
        CityguideClient.notificationInstance.updateTopicsCall(TopicsRequest(subscribed, unsubscribed))
}
