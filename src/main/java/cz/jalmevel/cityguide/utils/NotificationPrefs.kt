package cz.jalmevel.cityguide.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.lifecycle.LiveData
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cz.jalmevel.cityguide.model.NotifBody
import cz.jalmevel.et_kutils.appContext

/**
 * The push notification topics: their groups as the server last answered them, and the user's changes
 * that are not sent yet (topics to subscribe to, topics to unsubscribe from; a topic is in one of them at most).
 */
object NotificationPrefs {
    private const val NOTIFICATION_RESPONSE = "NOTIFICATION_RESPONSE"
    private const val UNSEND_SUBSCRIBED = "UNSEND_SUBSCRIBED"
    private const val UNSEND_UNSUBSCRIBED = "UNSEND_UNSUBSCRIBED"

    private val prefs: SharedPreferences get() = appContext.getSharedPreferences("notification_prefs", Context.MODE_PRIVATE)
    private val adapter by lazy { Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(NotifBody::class.java) }

    // Callers set it both as a property and through setNotificationResponse().
    @set:JvmName("notificationResponseSet")
    var notificationResponse: NotifBody?
        get() = getNotifivationResponse()
        set(value) = prefs.edit { putString(NOTIFICATION_RESPONSE, value?.let { adapter.toJson(it) }) }

    fun setNotificationResponse(body: NotifBody) {
        notificationResponse = body
    }

    fun getNotifivationResponse(): NotifBody? = prefs.getString(NOTIFICATION_RESPONSE, null)?.let { adapter.fromJson(it) }

    /** The stored groups, again each time they change; no groups before the first answer. */
    fun getNotifivationResponseLiveData(): LiveData<NotifBody> =
        SharedPreferenceNotifivationReponseLiveData(prefs, NOTIFICATION_RESPONSE, NotifBody(null))

    // Callers read it both as a property and through getUnsendTopics().
    @get:JvmName("unsendTopicsValue")
    val unsendTopics: Pair<Set<String>, Set<String>>?
        get() = getUnsendTopics()

    fun getUnsendTopics(): Pair<Set<String>, Set<String>> =
        prefs.getStringSet(UNSEND_SUBSCRIBED, null).orEmpty() to prefs.getStringSet(UNSEND_UNSUBSCRIBED, null).orEmpty()

    /** The latest choice of a topic replaces an earlier one not sent yet. */
    fun addUnsendTopics(subscribed: Set<String>, unsubscribed: Set<String>) {
        val (sub, unsub) = getUnsendTopics()
        putUnsendTopics(sub + subscribed - unsubscribed, unsub + unsubscribed - subscribed)
    }

    /** The changes that were sent. */
    fun removeAllsendTopics(subscribed: Set<String>, unsubscribed: Set<String>) {
        val (sub, unsub) = getUnsendTopics()
        putUnsendTopics(sub - subscribed, unsub - unsubscribed)
    }

    private fun putUnsendTopics(subscribed: Set<String>, unsubscribed: Set<String>) = prefs.edit {
        putStringSet(UNSEND_SUBSCRIBED, subscribed)
        putStringSet(UNSEND_UNSUBSCRIBED, unsubscribed)
    }
}
