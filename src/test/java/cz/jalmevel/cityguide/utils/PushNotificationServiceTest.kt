/*
 * Drives PushNotificationService as Firebase Messaging would, by handing it RECEIVE and NEW_TOKEN
 * intents on a background thread. It then inspects the posted notification, the screen its content
 * intent opens, and the push preferences that the service and its WorkManager workers update
 * against the local server. WorkManager's network constraint is met by marking Robolectric's
 * active network as validated and pushing that state into WorkManager's network tracker. The
 * @After step reverts this, so each test ends offline. The token and topic checks poll for up to
 * 60 seconds because their work passes through WorkManager and network calls.
 */
package cz.jalmevel.cityguide.utils

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.constraints.trackers.Trackers
import com.google.firebase.messaging.FirebaseMessaging
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.StartedApp
import cz.jalmevel.cityguide.currentScreen
import cz.jalmevel.cityguide.fragment.DetailFragment
import cz.jalmevel.cityguide.fragment.SettingsFragment
import cz.jalmevel.cityguide.fragment.TicketDetailFragment
import cz.jalmevel.cityguide.idleFrames
import cz.jalmevel.cityguide.idleUntil
import cz.jalmevel.cityguide.shownTextViews
import cz.jalmevel.cityguide.tapMenu
import cz.jalmevel.cityguide.tapText
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Push messages and the push token as Firebase Messaging hands them to the app's service
 * (PushNotificationService.handleIntent), its workers through WorkManager and the notification topics
 * of the settings, on the local server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class PushNotificationServiceTest {
    @get:Rule
    val app = StartedApp()

    /**
     * A getter, so each access fetches the application context of the test currently running.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    /** Firebase Messaging hands the service its intent on a thread of its own. */
    private fun deliver(intent: Intent) {
        // Each delivery gets a fresh service, and create runs its onCreate first.
        val service = Robolectric.buildService(PushNotificationService::class.java).create().get()
        // handleIntent runs off the main thread. idleUntil keeps the main looper turning, so
        // anything the service posts there can run while the thread finishes.
        val delivery = thread { service.handleIntent(intent) }
        idleUntil { !delivery.isAlive }
    }

    /** A data message with these FCM keys; returns the notification it posted. */
    private fun push(vararg data: Pair<String, String>): Notification {
        deliver(Intent("com.google.android.c2dm.intent.RECEIVE").apply { data.forEach { putExtra(it.first, it.second) } })
        // single fails if the push posted no notification or several.
        return shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
    }

    /** The network validates (or not), as WorkManager's network constraint (CONNECTED) waits for; Robolectric's network is not validated. */
    private fun online(validated: Boolean = true) {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        // newInstance starts with no capabilities and only VALIDATED is added, so online(false)
        // leaves the active network unvalidated.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().apply {
            if (validated) shadowOf(this).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        // What WorkManager's network callback does (it was registered with the first test's connectivity).
        val workManager = WorkManager.getInstance(context) as WorkManagerImpl
        // initialState is read again from the connectivity just changed, and setState hands it to
        // the tracker's listeners, so any work waiting on the network constraint is re-evaluated.
        Trackers.getInstance(context, workManager.workTaskExecutor).networkStateTracker.run { setState(initialState) }
    }

    /**
     * Runs after every test, including tests that never went online.
     */
    @After
    fun offline() = online(false)

    @Test
    fun aPushWithAGuidOpensThatItemWhenTapped() {
        // Keys as an FCM data message carries them: guid 100 with itemType 1 points at an item.
        val notification = push("guid" to "100", "itemType" to "1", "title" to "Hrad otevřen", "body" to "Prohlídky začínají.")
        assertEquals("Hrad otevřen", notification.extras.getString(Notification.EXTRA_TITLE))

        // The activity is started with the content intent's extras, as a tap on the notification
        // would start it; the detail then shows the item's section title.
        val activity = app.start { putExtras(shadowOf(notification.contentIntent).savedIntent) }
        assertEquals("Hrad Lipnice", (activity.currentScreen as DetailFragment).sectionTitle)
    }

    @Test
    fun aTicketPushWithoutATitleHasTheAppsNameAndOpensTheTicket() {
        // There is no title key, so the notification falls back to the app's name.
        val notification = push("ticket_id" to "T-1", "body" to "Závada je opravena.")
        assertEquals(context.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE))

        val activity = app.start { putExtras(shadowOf(notification.contentIntent).savedIntent) }
        assertTrue(activity.currentScreen is TicketDetailFragment)
    }

    @Test
    fun aNewTokenIsRegisteredWithTheServer() {
        app.start()
        // The token arrives while the network is still unvalidated, so the update worker has to
        // wait for online() below.
        deliver(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "new"))
        online()
        val token = runBlocking { FirebaseMessaging.getInstance().token.await() }
        // Reads the state of the single work record under that unique name; single fails if there
        // is none or more than one.
        val work = { WorkManager.getInstance(context).getWorkInfosForUniqueWork("update_pushnotification_worker").get().single().state }
        // The check passes only when the worker has succeeded and the stored synced token equals
        // the token Firebase reports.
        idleUntil(60_000) { work() == WorkInfo.State.SUCCEEDED && CityguidePrefs.syncInstanceIdToken == token }
        // the server knows the device: its id, then its topics (each topic's default)
        assertTrue(CityguidePrefs.eIdToken != null)
        // The server's response lists three notification groups once the device's topics have been
        // registered.
        idleUntil(60_000) { NotificationPrefs.getNotifivationResponse()?.notifGroups?.size == 3 }
    }

    @Test
    fun aTopicSwitchedOffInTheSettingsIsUnsubscribedAtTheServer() {
        val activity = app.start()
        online()
        // Waits for the token sync, so that the topic change is sent for a device the server
        // already knows.
        idleUntil(60_000) { CityguidePrefs.syncInstanceIdToken != null }
        activity.tapMenu("Nastavení")
        val screen = activity.findViewById<View>(R.id.container)
        // The settings content loads asynchronously, so the test waits until the topic group's
        // text is shown.
        idleUntil { activity.currentScreen is SettingsFragment && screen.shownTextViews().any { it.text == "Zprávy z města" } }
        screen.tapText("Zprávy z města")
        idleFrames()

        // SwitchCompat is a TextView, so the shown text views include the switches.
        val news = screen.shownTextViews().filterIsInstance<SwitchCompat>().single { it.text == "Aktuality" }
        assertTrue(news.isChecked)
        news.performClick()
        // Done once both sets of unsent topics are empty and the server's stored response shows
        // "aktuality" switched off.
        idleUntil(60_000) {
            NotificationPrefs.getUnsendTopics() == setOf<String>() to setOf<String>() &&
                NotificationPrefs.getNotifivationResponse()?.notifGroups?.flatMap { it.notifItems.orEmpty() }?.single { it.topic == "aktuality" }?.value == false
        }
    }
}
