/*
 * Turns geofence broadcasts into notifications. onReceive takes the first triggering geofence's
 * request id as a numeric item id and loads that item from the database on the IO dispatcher while
 * blocking the receiver. It then parses the item's geofencing-notification attribute from JSON
 * into a GeofenceNotif and passes it to showNotif. showNotif checks the item's first date range
 * and the minimum delay since the last shown notification stored in CityguidePrefs. If both pass,
 * it posts to the main thread to show a notification that opens MainActivity with the item guid,
 * and records the showing.
 */
package cz.jalmevel.cityguide

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.core.app.NotificationCompat

import com.google.android.gms.location.GeofencingEvent
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.GeofenceNotif
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETBitmap
import cz.jalmevel.et_kutils.lets

import java.util.Date
import java.util.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class GeofenceBroadcastReceiver : BroadcastReceiver() {
    /**
     * Kotlin reflection adapters let Moshi build GeofenceNotif from the attribute's JSON text.
     */
    private val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build();

    companion object {
        const val DEFAULT_CHANNEL_ID = "Geofence_channel"
        const val DEFAULT_CHANNEL_NAME = "Geofence"

        /**
         * Notification channels exist only from API 26, so on older devices this does nothing.
         */
        fun createNotificationChannel(
                notificationManager:NotificationManager) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                //check if notification channel already exists and don't create a new one
                if (notificationManager.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
                    notificationManager.createNotificationChannel(NotificationChannel(
                            DEFAULT_CHANNEL_ID,
                            DEFAULT_CHANNEL_NAME,
                            NotificationManager.IMPORTANCE_DEFAULT
                    ))
                }
            }
        }

        fun showNotif(notificationManager: NotificationManager, geofenceNotif: GeofenceNotif, item: ItemFull) {
            // Only the first date entry is checked, and an empty dates list leaves the range open.
            // A null start or end leaves that side of the range open.
            val min = item.dates.firstOrNull()?.startDate
            val max = item.dates.firstOrNull()?.endDate
            val now = Date()

            // A record saved by an earlier call of this method for the same guid; with no record,
            // delayIsOk stays true.
            val lastShownNotif = CityguidePrefs.getNotificationShown(item.guid)
            var delayIsOk = true

            lastShownNotif?.let {
                // minDelay is in seconds and the stored time in milliseconds: shown at 1,000,000
                // ms with minDelay 60 gives okTime 1,060,000, so the notification is allowed once
                // the clock reaches that.
                it.shownTime!!.lets(geofenceNotif.minDelay) { shownTime, delay ->
                    val okTime = shownTime + (delay * 1000)
                    delayIsOk = okTime <= Date().time
                }
            }

            // Both ends of the date range are inclusive.
            if/*date range*/((min == null || min.time <= now.time) && (max == null || max.time >= now.time) &&
                            /*delay*/(delayIsOk)
            ) {
                // The checks run on the caller's thread, but building and showing the notification
                // always happens on the main thread.
                Handler(Looper.getMainLooper()).post {
                    val notificationIntent = Intent(appContext, MainActivity::class.java)
                    // NEW_TASK is needed to start an activity from outside an activity context.
                    notificationIntent.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    notificationIntent.putExtra(DEEPLINK_ITEM_GUID, item.guid)
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)

                    // One random value is the request code and the notification id: each
                    // notification keeps its own PendingIntent (and item) instead of an earlier one's.
                    val id = Random().nextInt()
                    val pendingIntent = PendingIntent.getActivity(appContext, id, notificationIntent, 0)

                    val notification = NotificationCompat.Builder(appContext, DEFAULT_CHANNEL_ID)
                            .setContentTitle(geofenceNotif.title)
                            .setContentText(geofenceNotif.text)
                            .setAutoCancel(true)
                            .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                            .setLargeIcon(
                                    appContext.getETBitmap(R.drawable.ic_onesignal_large_icon_default)
                            )
                            .setContentIntent(pendingIntent)
                            .build();

                    // The same random id that keyed the PendingIntent identifies the notification.
                    notificationManager.notify(id, notification)

                    // Recorded only after notify, inside the posted block, so a later trigger
                    // measures its delay from this point.
                    CityguidePrefs.addNotificationShown(item.guid)
                }
            }
        }
    }

    /**
     * Looked up once per receiver instance from the application context.
     */
    private var notificationManager: NotificationManager? =
            appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    init {
        notificationManager?.let {
            createNotificationChannel(it)
        }
    }

    /**
     * Also creates the channel here, since it may have been deleted after construction.
     */
    override fun onReceive(context: Context, intent: Intent) {
        DebugLogManager.log(DebugLogManager.Type.GEOFENCE, "GeofenceBroadcastReceiver onReceive()")

        createNotificationChannel(notificationManager!!)

        val geofencingEvent = GeofencingEvent.fromIntent(intent)
        // Only the first triggering geofence is handled; any others in the same event are ignored.
        if (geofencingEvent.triggeringGeofences.isNotEmpty()) {

            //store id of geofence into string
            val guid = geofencingEvent.triggeringGeofences[0].requestId;

            DebugLogManager.log(DebugLogManager.Type.GEOFENCE, "guid = $guid")

            //get item detail for notification check from db
            runBlocking {
                // runBlocking keeps onReceive from returning until the database lookup and any
                // notification check finish.
                withContext(Dispatchers.IO) {

                    DebugLogManager.log(DebugLogManager.Type.GEOFENCE, "looking into DB for Item(${guid})")


                    //geofence match - get notif json from db and show notification
                    DB.itemDao().getListFull(listOf(guid.toLong()))?.let { list ->

                        if (list.isNotEmpty()) {
                            list.first().let { item ->
                                item.attributes.find { it.type == AttributeType.GEOFEONCING_NOTIFICATION.value }.let {
                                    val adapter = moshi.adapter(GeofenceNotif::class.java);

                                    it?.value?.let {
                                        adapter.fromJson(it);
                                    }
                                }?.let {
                                    // Called from the IO thread; showNotif itself moves the
                                    // notification work to the main thread.
                                    showNotif(notificationManager!!, it, item)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
