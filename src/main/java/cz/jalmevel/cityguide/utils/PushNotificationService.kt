/*
 * Receives Firebase Cloud Messaging pushes, turns each one into a system notification that opens
 * MainActivity, and schedules background work through WorkManager. onMessageReceived drops a push
 * unless the settings categories contain the key "notifikace_fb", then hands the push to
 * showNotification. showNotification reads the data payload, logs an analytics event when a
 * notification_id is present, builds deep-link extras and posts the notification on one shared
 * channel. A token refresh and the companion's helpers enqueue PushNotificationWorker as unique
 * work, and getIdToken fetches the current messaging token and stores it in CityguidePrefs.
 */
package cz.jalmevel.cityguide.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import cz.jalmevel.cityguide.DEEPLINK_ITEM_BODY
import cz.jalmevel.cityguide.DEEPLINK_ITEM_GUID
import cz.jalmevel.cityguide.DEEPLINK_ITEM_TITLE
import cz.jalmevel.cityguide.DEEPLINK_ITEM_TYPE
import cz.jalmevel.cityguide.DEEPLINK_ITEM_URL
import cz.jalmevel.cityguide.DEEPLINK_SHOP_ITEM_ID
import cz.jalmevel.cityguide.DEEPLINK_SURVEY_ID
import cz.jalmevel.cityguide.DEEPLINK_TICKET_ID
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.NOTIFICATION_ID
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.et_kutils.appContext
import kotlinx.coroutines.tasks.await
import org.json.JSONException
import org.json.JSONObject
import java.util.Random
import java.util.concurrent.TimeUnit

class PushNotificationService: FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        // Pushes are shown only while this key exists in the settings categories map; its value is
        // never read, so a present key with any value lets the push through.
        if (!c.settingsCategories.map.toMap().containsKey("notifikace_fb")) {
            return
        }

        showNotification(message.notification?.title, message.notification?.body, message)
    }

    fun showNotification(title: String?, message: String?, notif : RemoteMessage?) {
        notif?.toIntent()
        val channelId = "notification_channel"
        // A missing or non-numeric itemType becomes -1, and that value is still passed as the
        // deep-link type.
        val itemType = notif?.data?.get("itemType")?.toIntOrNull() ?: -1
        val url = notif?.data?.get("url")
        val ticketId = notif?.data?.get("ticket_id")
        val surveyId = notif?.data?.get("survey_id")
        val shopId = notif?.data?.get("shop_item_id")
        val title = notif?.data?.get("title") ?: title ?: appContext.getString(R.string.app_name)
        val body = notif?.data?.get("body") ?: message
        val notification_id = notif?.data?.get("notification_id")
        // The event is logged only for pushes that carry a notification_id, and it pairs that id
        // with this installation's Firebase instance id.
        notification_id?.let {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(appContext)
            val eventParameter = ParametersBuilder().apply {
                param("instance_id", firebaseAnalytics.getFirebaseInstanceId())
                param("notification_id", it)
            }.bundle
            firebaseAnalytics.logEvent("ETERNAL_NOTIFICATION_RECEIVE", eventParameter)
        }
        println("XXXX fid " + FirebaseAnalytics.getInstance(appContext).getFirebaseInstanceId())
        // Trace: guid "42" gives 42. A missing guid makes !! throw, and the value then comes from
        // jsonItem, so {"id":7} gives 7. A blank jsonItem, invalid JSON or JSON without "id" gives
        // 0.
        val guid = try {
            notif?.data?.get("guid")!!.toLong()
        } catch (e: Exception) {
            try {
                val raw_string = notif?.data?.get("jsonItem")
                if (!raw_string.isNullOrBlank()) {
                    val jsonobj = JSONObject(raw_string)
                    jsonobj.optLong("id")
                }else {
                    0.toLong()
                }
            }catch (e: JSONException) {
                0.toLong()
            }
        }

        val ticketBuyIntent = Intent(this, MainActivity::class.java).apply {
            // Any deep-link target (a positive guid, url, ticket, survey or shop id) selects the
            // deep-link extras. Otherwise the activity gets only the title and body, so a plain
            // message can still be shown.
            if (guid > 0 || url != null || ticketId != null || surveyId != null || shopId != null) {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra(DEEPLINK_ITEM_GUID, guid)
                putExtra(DEEPLINK_ITEM_TYPE, itemType)
                putExtra(DEEPLINK_ITEM_URL, url)
                putExtra(DEEPLINK_TICKET_ID, ticketId)
                putExtra(DEEPLINK_SHOP_ITEM_ID, shopId)
                putExtra(DEEPLINK_SURVEY_ID, surveyId)
                putExtra(NOTIFICATION_ID, notification_id)
                putExtra(DEEPLINK_ITEM_TITLE, title)
            } else {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra(DEEPLINK_ITEM_TITLE, title)
                putExtra(DEEPLINK_ITEM_BODY, body)
                putExtra(NOTIFICATION_ID, notification_id)
            }
        }
        val random = Random()
        // The random number is the request code, which keeps each PendingIntent distinct; intents
        // differing only in extras would otherwise share the latest push's extras. It is also the
        // notification id, so a new push adds a notification instead of replacing an earlier one.
        val random_id = random.nextInt()
        // FLAG_ONE_SHOT lets the intent fire only once, and FLAG_IMMUTABLE keeps its extras from
        // being changed by the sender.
        val ticketBuyPendingIntent =
            PendingIntent.getActivity(
                appContext,
                random_id,
                ticketBuyIntent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            )


        // setOnlyAlertOnce affects only updates to the same id, and ids here are random, so each
        // push alerts again.
        val mBuilder = NotificationCompat.Builder(appContext, channelId)
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setAutoCancel(true)
                .setVibrate(longArrayOf(1000, 1000, 1000, 1000, 1000))
                .setOnlyAlertOnce(true)
                .setContentIntent(ticketBuyPendingIntent)
        // Title and text come from the data payload keys "title" and "body", else from the notification
        // payload; a push without a title has the app's name.
        mBuilder.setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)

        val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, "eternal_notification",
                    NotificationManager.IMPORTANCE_HIGH)
            // Creating a channel that already exists is allowed, and the system keeps the user's
            // importance setting for it.
            notificationManager.createNotificationChannel(channel)
        }
        notificationManager.notify(random_id /* ID of notification */, mBuilder.build())
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // A new token schedules PushNotificationWorker once with forceUpdate false, replacing any
        // queued run of that unique work.
        callUpdate()
    }

    companion object {
        fun callPeriodicalUpdate() {
            val myConstraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

            // The request repeats about every 7 days and runs only with a connected network.
            // REPLACE swaps any earlier periodic request under this name for this one.
            val request = PeriodicWorkRequestBuilder<PushNotificationWorker>(7, TimeUnit.DAYS)
                    .setConstraints(myConstraints)
                    .build()


            WorkManager.getInstance(appContext).enqueueUniquePeriodicWork(
                    "update_periodic_pushnotification_worker",
                    ExistingPeriodicWorkPolicy.REPLACE,
                    request)

        }

        fun callUpdate(forceUpdate : Boolean = false) {
            val myConstraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            // forceUpdate is always sent as a boolean, while the string "force" = "true" is added
            // only when forcing, so a non-forced request has no "force" key.
            val data = Data.Builder()
            data.putBoolean("forceUpdate", forceUpdate)
            if (forceUpdate) {
                data.putString("force", "true")
            }

            val request = OneTimeWorkRequestBuilder<PushNotificationWorker>()
                    .setConstraints(myConstraints)
                    .setInputData(data.build())
                    .build()

            // REPLACE cancels a pending or running request under this name, so rapid calls end in
            // a single run with the latest input.
            WorkManager.getInstance(appContext).enqueueUniqueWork(
                    "update_pushnotification_worker", ExistingWorkPolicy.REPLACE, request)

        }



        fun setIdToken(idToken : String) {
            CityguidePrefs.setInstanceIdToken(idToken)
        }

        /**
         * Suspends until the Firebase Messaging token task finishes, then caches the token. A
         * failed task makes await throw, and then nothing is stored.
         */
        suspend fun getIdToken() : String {
            return FirebaseMessaging.getInstance().token.await().also {
                setIdToken(it)
            }
        }
    }
}
