/*
 * Runs as a WorkManager job that reads the current push token and compares it with the one stored
 * in CityguidePrefs. If they differ, or the input flag forceUpdate is true, it sends the new
 * token, the stored token and the instance name to the server. On success it saves the returned
 * device id and the new token, then refreshes topics. A failed response fails the job, and
 * matching tokens only refresh topics.
 */
package cz.jalmevel.cityguide.utils

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import cz.jalmevel.cityguide.model.NotificationUpdateReq
import cz.jalmevel.cityguide.preparator.CityguideClient

import kotlinx.coroutines.runBlocking

import timber.log.Timber

internal class PushNotificationWorker(appContext: Context, workerParams: WorkerParameters): Worker(appContext, workerParams) {

    override fun doWork(): Result {
        println("XXXX updateToken start worker")
        val forceUpdate = this.inputData.getBoolean("forceUpdate", false)
        Timber.i("Silent update started updateToken")
        // runBlocking keeps doWork synchronous, as a plain Worker returns its Result from this
        // method on a background thread.
        val token = runBlocking { PushNotificationService.getIdToken() }
        Timber.i("pref token " + CityguidePrefs.syncInstanceIdToken)
        Timber.i("new token $token")

        if (CityguidePrefs.syncInstanceIdToken != token || forceUpdate) {
            println("XXXX updateToken start worker call")

            val res = CityguideClient.notificationInstance.updateToken(NotificationUpdateReq(token, CityguidePrefs.syncInstanceIdToken, CityguidePrefs.instanceName)).execute()
            return if (res.isSuccessful) {
                res.body()?.notifResponseBody?.deviceInfo?.id?.let {
                    (CityguidePrefs).eIdToken = it
                }

                // The device id is saved even when the token is null, but a null token never
                // overwrites the stored one.
                if (token != null) {
                    CityguidePrefs.syncInstanceIdToken = token
                }

                Timber.i("Silent update success updateToken")

                PushNotificationUtils.callUpdateTopics()

                Result.success()
            } else {
                Timber.i("Silent update failure updateToken")
                Result.failure()
            }
        } else {
            PushNotificationUtils.callUpdateTopics()
            Timber.i("update success updateToken but same token")

            return Result.success()
        }
    }

}
