/*
 * Runs as a one-off WorkManager job. It needs the "TEXT" input, makes sure the notification
 * channel exists on API 26 and later, then builds and posts one notification on that channel. The
 * notification id comes from this work request's id, so each request posts its own notification,
 * and a rerun of the same request replaces it.
 */
package cz.jalmevel.cityguide.worker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R

/**
 * A block-cleaning reminder that BlockCleaningFragment plans for its day: it posts a notification
 * with the text it is given ("TEXT"); a tap on it opens the app.
 */
class CleaningWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    companion object {
        const val CHANNEL_ID = "BLOCK_CLEANING"
    }

    override fun doWork(): Result {
        // Missing text fails the work without a retry, and nothing is posted.
        val text = inputData.getString("TEXT") ?: return Result.failure()
        val manager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26. Creating the channel again on later runs keeps the
        // existing one, so this is done on every run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID,
                    applicationContext.getString(R.string.block_cleaning_channel), NotificationManager.IMPORTANCE_DEFAULT))
        }
        val open = PendingIntent.getActivity(applicationContext, 0, Intent(applicationContext, MainActivity::class.java),
                PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_zvonek)
                .setContentTitle(applicationContext.getString(R.string.block_cleaning_channel))
                .setContentText(text)
                .setStyle(NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build()
        manager.notify(id.hashCode(), notification)
        return Result.success()
    }
}
