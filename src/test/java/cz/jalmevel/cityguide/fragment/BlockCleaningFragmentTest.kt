/*
 * Opens the block cleaning list through the city guide tile and checks the reminders that taps
 * plan in WorkManager. open waits for the three street rows, and confirm taps a row and accepts
 * the dialog. planned reads back which named unique works for a street are unfinished, and icon
 * reads the row's icon URL. The tests check a full set of reminders and their cancelling, a date
 * too close for the week-before reminder, and that CleaningWorker posts its text as a
 * notification.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.StartedApp
import cz.jalmevel.cityguide.currentScreen
import cz.jalmevel.cityguide.idle
import cz.jalmevel.cityguide.idleUntil
import cz.jalmevel.cityguide.widget.ListItemWidgetV2
import cz.jalmevel.cityguide.worker.CleaningWorker
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Průvodce městem → Blokové čištění (cityguide://blockcleaning): the streets' coming cleaning
 * dates (the local server's feed puts them 3, 10 and 24 days from today); a tap plans or cancels
 * the reminders (CleaningWorker through WorkManager).
 */
@RunWith(RobolectricTestRunner::class)
class BlockCleaningFragmentTest {
    /**
     * Starts the local server before each test and stops it afterwards.
     */
    @get:Rule
    val app = StartedApp()

    /**
     * WorkManager and the notification service are reached through the application context.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    private fun open(activity: MainActivity): BlockCleaningFragment {
        (activity.openTile(1L) as ListFragmentSimple).tapRow("Blokové čištění")
        val screen = activity.currentScreen as BlockCleaningFragment
        // Waits for exactly three ListItemWidgetV2 rows, one for each street date the feed gives.
        // Other row types are not counted.
        idleUntil { screen.w.adapter?.model?.getItems()?.count { it is ListItemWidgetV2 } == 3 }
        return screen
    }

    /** Taps the street's row and says yes. */
    private fun BlockCleaningFragment.confirm(street: String) {
        // The tap opens an AlertDialog. Its positive button is clicked, so this works only if the
        // latest dialog shown is that one.
        tapRow(street)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** The street's reminders that are still to come, by their names. */
    private fun planned(guid: Long) = listOf("WEEK_BEFORE", "YESTERDAY", "TODAY").filter { name ->
        WorkManager.getInstance(context).getWorkInfosForUniqueWork("$name=$guid").get().any { !it.state.isFinished }
    }

    /**
     * single throws unless exactly one row has that title.
     */
    private fun BlockCleaningFragment.icon(street: String) =
            w.adapter!!.model.getItems().filterIsInstance<ListItemWidgetV2>().single { it.titleText == street }.icon?.url

    @Test
    fun aDatePlansItsRemindersAndASecondTapCancelsThem() {
        val screen = open(app.start())
        // Hradní ulice, in ten days: a week before, the day before and on the day.
        screen.confirm("Hradní ulice")
        // The three unique works are named WEEK_BEFORE=9130, YESTERDAY=9130 and TODAY=9130. The
        // row's icon turns to the bell once they are planned.
        idleUntil { planned(9130).size == 3 && screen.icon("Hradní ulice") == "assets://zvonek" }

        screen.confirm("Hradní ulice")
        // A second confirm on the same street removes all its unfinished reminders and its bell
        // icon.
        idleUntil { planned(9130).isEmpty() && screen.icon("Hradní ulice") != "assets://zvonek" }
    }

    @Test
    fun aDateWithinAWeekGetsNoWeekBeforeReminder() {
        val screen = open(app.start())
        screen.confirm("Náměstí")
        idleUntil { planned(9131).isNotEmpty() }
        // Náměstí is 3 days away, which is less than a week, so only the day-before and same-day
        // reminders are planned, in that order.
        assertEquals(listOf("YESTERDAY", "TODAY"), planned(9131))
        // Cancels the street's reminders by the GUID=9131 tag, whereas the first test cancels them
        // with a second tap.
        WorkManager.getInstance(context).cancelAllWorkByTag("GUID=9131")
    }

    @Test
    fun aDueReminderPostsItsNotification() {
        app.start()
        val text = "Blokové čištění bude zítra: Hradní ulice"
        // The worker is enqueued directly with only the TEXT input, without going through the
        // list.
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.Builder(CleaningWorker::class.java).setInputData(workDataOf("TEXT" to text)).build())
        val notifications = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // The notification is found by its EXTRA_TEXT, which must equal the worker's input
        // exactly.
        idleUntil { notifications.allNotifications.any { it.extras.getString(Notification.EXTRA_TEXT) == text } }
    }
}
