/*
 * Sends the pending topic subscribe and unsubscribe changes kept in NotificationPrefs to the
 * server from a WorkManager worker that PushNotificationUtils.callUpdateTopics enqueues.
 */
package cz.jalmevel.cityguide.utils

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import cz.jalmevel.cityguide.repository.NotificationRepository
import timber.log.Timber

class PushNotificationTokenUpdateWorker(appContext: Context, workerParams: WorkerParameters)
    : Worker(appContext, workerParams) {

    override fun doWork(): Result {
        Timber.i("Silent update started updateTopic")
        // first holds the topics waiting to be subscribed, and second holds those waiting to be
        // unsubscribed.
        val checkData = NotificationPrefs.getUnsendTopics()
        println("notifGroups ${NotificationPrefs.getNotifivationResponse()?.notifGroups}")
        // The call is skipped only when nothing is pending and a stored response already lists
        // notification groups. With no stored groups, it is sent even with empty sets, which
        // refreshes the stored response.
        if (checkData.first.isNullOrEmpty() &&
                checkData.second.isNullOrEmpty() &&
                !NotificationPrefs.getNotifivationResponse()?.notifGroups.isNullOrEmpty()) {
            Timber.i("Silent update success updateTopic, is already updated")
            return Result.success()
        }
        val serviceGen = NotificationRepository()
        // execute blocks, which is acceptable because doWork runs on a background thread.
        val respond =
                serviceGen.updateTopicsCall(checkData.first, checkData.second).execute()
        return if (respond.isSuccessful) {
            Timber.i("Silent update success updateTopic")
            // Receives the same two sets that were just sent.
            NotificationPrefs.removeAllsendTopics(checkData.first, checkData.second)
            respond.body()?.body?.let {
                NotificationPrefs.setNotificationResponse(it)
            }
            Result.success()
        } else {
            Timber.i("Silent update failure updateTopic")
            // Returning failure rather than retry means WorkManager will not run this request
            // again, so the topics stay pending until the next enqueue.
            Result.failure()
        }
    }
}
