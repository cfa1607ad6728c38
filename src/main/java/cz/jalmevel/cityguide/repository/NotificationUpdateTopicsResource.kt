/*
 * Network-only resource that sends the given subscribed and unsubscribed topic sets in one
 * TopicsRequest to the notification client; unlike the config load, nothing is saved locally.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.model.NotifResponse
import cz.jalmevel.cityguide.model.TopicsRequest
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource

class NotificationUpdateTopicsResource(val subscribedTopics: Set<String>, val unsubscribedTopics: Set<String>) : NetworkOnlyResource<NotifResponse>() {
    override fun createCall(): LiveData<ApiResponse<NotifResponse>>
            = CityguideClient.notificationInstance.updateTopics(TopicsRequest(subscribedTopics, unsubscribedTopics))
}
