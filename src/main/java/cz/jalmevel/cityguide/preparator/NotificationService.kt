package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.model.NotifResponse
import cz.jalmevel.cityguide.model.NotifUpdateResponse
import cz.jalmevel.cityguide.model.NotificationUpdateReq
import cz.jalmevel.cityguide.model.TopicsRequest
import cz.jalmevel.et_kutils.network.api.ApiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Push notifications: this device's token (PushNotificationWorker) and its topics, answered with the topic
 * groups and the device's choices. The device is the one whose token the calls name (header InstanceId).
 */
interface NotificationService {
    @POST("notification/topics")
    fun updateTopics(@Body req: TopicsRequest): LiveData<ApiResponse<NotifResponse>>

    @POST("notification/topics")
    fun updateTopicsCall(@Body req: TopicsRequest): Call<NotifResponse>

    @POST("notification/token")
    fun updateToken(@Body req: NotificationUpdateReq): Call<NotifUpdateResponse>
}
