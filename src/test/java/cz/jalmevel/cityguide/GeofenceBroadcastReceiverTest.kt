/*
 * Each test starts the app through the StartedApp rule, simulates entering an item's geofence with
 * enter, and counts the notifications read from the shadow NotificationManager. enter builds the
 * geofence from the item as the database holds it, so items 109 and 108 must each have one. The
 * tests cover posting and opening a notification, a second entry on the same day, and an item
 * whose dates were deleted.
 */
package cz.jalmevel.cityguide

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.location.Geofence
import cz.jalmevel.cityguide.fragment.DetailFragment
import cz.jalmevel.cityguide.utils.GeofencingUtils
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Geofence notifications: the start plans the geofences of the feed's items that have one, and Play
 * services' geofence event (delivered here as it would send it, through the planned PendingIntent)
 * posts the item's notification.
 */
@RunWith(RobolectricTestRunner::class)
class GeofenceBroadcastReceiverTest {
    @get:Rule
    val app = StartedApp()

    private val context: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * Read again on each use, so it counts every notification posted so far in the current test.
     */
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    /** The user enters the geofence of item [guid]. */
    private fun enter(guid: Long) {
        // single fails unless exactly one item has this guid, and !! fails the test if that item
        // has no geofence.
        val geofence = GeofencingUtils.getGeofence(DB.itemDao().getListFull(listOf(guid)).single())!!
        // The geofence is marshalled to bytes and placed under the list extra, next to the
        // transition extra, in the shape Play services gives its event.
        val parcel = Parcel.obtain().apply { (geofence as Parcelable).writeToParcel(this, 0) }
        val event = Intent().putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
            .putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(parcel.marshall()))
        // Recycled only after marshall has copied its bytes into the extra.
        parcel.recycle()
        GeofencingUtils.getGeofenceIntent().send(context, 0, event)
        idle()
    }

    @Test
    fun aGeofenceEntryPostsItsNotificationWhichOpensItsItem() {
        // Both location permissions are granted before app.start, so the start runs with location
        // access.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        app.start()
        // two items have a geofence (this host has no Play services to register them with)
        idleUntil { DebugLogManager.readLogs(DebugLogManager.Type.GEOFENCE.filename).any { it.endsWith("2 geofences failed to register.") } }

        enter(109L)
        enter(108L)
        // Two different items give two notifications; the loop then finds each one by its title.
        assertEquals(2, notifications.size)
        for ((title, itemTitle) in listOf("Prohlídky hradu" to "Prohlídky hradu s průvodcem", "Výstava na hradě" to "Výstava Lipnice v proměnách času")) {
            val notification = notifications.single { it.extras.getString(Notification.EXTRA_TITLE) == title }
            // Starting the app again with the notification's saved intent extras shows that each
            // notification leads to the detail of its own item.
            val activity = app.start { putExtras(shadowOf(notification.contentIntent).savedIntent) }
            assertEquals(itemTitle, (activity.currentScreen as DetailFragment).sectionTitle)
        }
    }

    @Test
    fun aGeofenceNotificationShownTodayIsNotShownAgain() {
        app.start()
        enter(109L)
        // A second entry into the same geofence on the same day must post nothing new.
        enter(109L)
        assertEquals(1, notifications.size)
    }

    @Test
    fun anItemWithoutDatesStillGetsItsNotification() {
        app.start()
        // Removing item 109's rows from the Date table shows that the notification does not depend
        // on the item having dates.
        DB.openHelper.writableDatabase.execSQL("DELETE FROM Date WHERE dateItem = ?", arrayOf<Any>(109L))
        enter(109L)
        assertEquals(1, notifications.size)
    }
}
