/*
 * Keeps the user's topic choices as pending changes in NotificationPrefs and triggers
 * PushNotificationTokenUpdateWorker to send them. topicCheck records one change and enqueues the
 * worker, while handleOnAppStart enqueues it at startup to flush anything left over.
 * isTopicCheckedLocally reads a choice back while it is still pending.
 */
package cz.jalmevel.cityguide.utils

import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import cz.jalmevel.et_kutils.appContext

object PushNotificationUtils {

    fun handleOnAppStart() {
        callUpdateTopics()
    }

    private var subscribedValueSegments: Map<String, String>? = null


    /**
     * Returns true for a pending subscribe and false for a pending unsubscribe. It returns null
     * when nothing is pending for the name, meaning the local queue has no answer.
     */
    fun isTopicCheckedLocally(name: String): Boolean? {
        var returnBool: Boolean? = null
        if (NotificationPrefs.getUnsendTopics().first.contains(name)) {
            returnBool = true
        }
        // A pending unsubscribe takes precedence over a pending subscribe
        if (NotificationPrefs.getUnsendTopics().second.contains(name)) {
            returnBool = false
        }
        return returnBool
    }

    /**
     * Example: topicCheck("news", false) queues an empty set to subscribe and {"news"} to
     * unsubscribe.
     */
    fun topicCheck(name: String, value: Boolean) {
        val subToArray = if (value) {
            setOf(name)
        } else {
            emptySet()
        }
        val unsubToArray = if (!value) {
            setOf(name)
        } else {
            emptySet()
        }
        NotificationPrefs.addUnsendTopics(subToArray, unsubToArray)
        callUpdateTopics()
    }

    fun callUpdateTopics() {
        val myConstraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val request = OneTimeWorkRequestBuilder<PushNotificationTokenUpdateWorker>()
            .setConstraints(myConstraints)
            .build()

        // The topics live in NotificationPrefs, so REPLACE dropping an earlier queued run loses
        // nothing, because the worker reads every pending topic when it runs.
        WorkManager.getInstance(appContext)
            .enqueueUniqueWork(
                "update_pushnotification_update_worker",
                ExistingWorkPolicy.REPLACE,
                request
            )
    }

}
