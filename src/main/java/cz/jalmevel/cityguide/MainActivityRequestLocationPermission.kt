/*
 * Asks for location permission only when the database holds geofencing-notification attributes. If
 * the permissions are already granted, it plans geofencing notifications directly. Otherwise it
 * requests them through EasyPermissions with a rationale text.
 */
package cz.jalmevel.cityguide

import android.Manifest
import android.os.Build
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.utils.GeofencingUtils
import pub.devrel.easypermissions.EasyPermissions

fun MainActivity.requestLocationPermissionForGeofencing() {
    getDB()
    val gA = App.database.attributeDao().getAttributesByType(AttributeType.GEOFEONCING_NOTIFICATION.value)
    // With no such attributes, it neither requests permissions nor plans anything.
    if (gA.isEmpty())
        return
    // From API 29, background location is a separate permission, so both fine and background
    // location are required there.
    val perms = if (Build.VERSION.SDK_INT >= 29) arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION
    )
    else arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION
    )


    if (EasyPermissions.hasPermissions(this, *perms)) {
        GeofencingUtils.planGeofencingNotification()
    } else {
        var rationale = getString(R.string.location_rationale)

        // Request code 1006 identifies this request in the permission result callbacks.
        EasyPermissions.requestPermissions(
                this,
                rationale,
                1006,
                *perms)
    }
}
