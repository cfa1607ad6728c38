package cz.jalmevel.et_kutils

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.fragment.app.Fragment

/**
 * Opens the system notification settings of this application.
 */
fun Context.openAppNotificationSystemSettings() {
    val intent = Intent()
    // From API 26 the package is passed under the documented extra; older releases read
    // "app_package" and "app_uid".
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
        intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
    } else {
        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
        intent.putExtra("app_package", packageName)
        intent.putExtra("app_uid", applicationInfo?.uid)
    }

    // Not wrapped: throws ActivityNotFoundException if no settings screen handles the action.
    startActivity(intent)
}

/**
 * Start a activity by [Intent]. If undelaying code catch [ActivityNotFoundException] shows a [Toast].
 *
 * @param intent an intent what will be started.
 */
fun Any.startSafe(fragment: Fragment, intent: Intent?) {
    // A fragment not attached to a context makes this a no-op.
    fragment.context?.let { context -> IntentUtils.startSafe(context, intent) }
}

/**
 * Start a activity by [Intent]. If undelaying code catch [ActivityNotFoundException] shows a [Toast].
 *
 * @param intent an intent what will be started.
 */
fun Any.startSafe(context:  Context, intent: Intent?) {
    // The receiver is unused; the extension only makes the call available inside any class.
    IntentUtils.startSafe(context, intent)
}


/**
 * Show route from current location to destination on device map application.
 *
 * @param context the application or activity used to start the map application.
 * @param dstLatitude latitude of destination.
 * @param dstLongitude longitude of destination.
 * @param dstDescription a name of a destination.
 */
fun Any.navigateFromHeretoB (context: Context, dstLatitude: Double, dstLongitude: Double, dstDescription: String)
        = IntentUtils.navigateFromHeretoB(context, dstLatitude, dstLongitude, dstDescription)
