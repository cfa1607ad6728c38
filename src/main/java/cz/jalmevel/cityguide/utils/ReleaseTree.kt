/*
 * Timber tree that sends logs to Firebase Crashlytics: error-level calls become recorded
 * exceptions, and other levels become breadcrumb log lines.
 */
package cz.jalmevel.cityguide.utils

import android.util.Log

import cz.jalmevel.cityguide.firebaseCrashlytics

import timber.log.Timber

class ReleaseTree : Timber.Tree() {
    override fun log(
        priority: Int,
        tag: String?,
        message: String,
        t: Throwable?
    ) {
        if (priority == Log.ERROR) {
            if (t != null) {
                firebaseCrashlytics.recordException(t)
            }
            else {
                // Without a throwable, the message is wrapped in a new Exception so that it still
                // shows up as a non-fatal report.
                firebaseCrashlytics.recordException(Exception(message))
            }
        } else {
            val initial = when (priority) {
                Log.VERBOSE -> "V"
                Log.DEBUG -> "D"
                Log.INFO -> "I"
                Log.WARN -> "W"
                Log.ERROR -> "E"
                Log.ASSERT ->  "A"
                else -> null
            }

            // Priority INFO with tag Map gives "I/Map: message"; an untagged call logs only the
            // message.
            if(initial == null || tag == null)
                firebaseCrashlytics.log(message)
            else
                firebaseCrashlytics.log("$initial/$tag: $message")
        }
    }


}
