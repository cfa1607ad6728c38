package cz.jalmevel.et_kutils

import android.Manifest
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

// No companion object: subclasses are made as `object : DefaultDefectsFragment(this, ...)` inside
// a fragment, where a companion would take the place of that `this`.
private val LOCATION_PERMS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
private const val LOCATION_DATA_EXTRA = "cz.jalmevel.cityguide.locationaddress.LOCATION_DATA_EXTRA"
private const val RECEIVER = "cz.jalmevel.cityguide.locationaddress.RECEIVER"
private const val RESULT_DATA_KEY = "cz.jalmevel.cityguide.locationaddress.RESULT_DATA_KEY"

/**
 * What the defect and event forms (DefaultDefectsFragment, DefaultEventsFragment) share: the image
 * picker with its photo selector, the location permission and the address look-up of a received
 * location.
 */
abstract class DefaultFormFragment(val fragment: Fragment, val w: BaseWidgetProvider2, private val rcLocation: Int) {

    protected var pickerHelper: EternalImagePickerHelper? = null

    abstract fun locationLiveData()

    abstract fun showLocationPicker()

    abstract fun showData()

    /** Puts a picked image (the resized copy, a file in filesDir) in the form. */
    protected abstract fun onImagePicked(path: String)

    /** Sets the position of the form's item; [address] is called with its address once looked up. */
    protected abstract fun setPosition(location: Location): (address: String?) -> Unit

    /**
     * Must run while the fragment is being created (the picker registers its result launchers).
     */
    open fun onCreate() {
        pickerHelper = EternalImagePickerHelper(fragment, object : EternalImagePickerHelperCallback {
            override fun onImagesChosen(pickedImages: List<EternalPickerImages>?) {
                pickedImages?.lastOrNull()?.resizedImageUri?.path?.let { path ->
                    onImagePicked(path)
                    showData()
                }
            }
        })
    }

    /**
     * Sets the position and looks its address up (FetchAddressIntentService); when no address is
     * found, the coordinates stand for it.
     */
    fun handleRecievedLocation(location: Location?) {
        location ?: return
        val setAddress = setPosition(location)
        val ctx = fragment.context ?: return
        val receiver = object : ResultReceiver(Handler(Looper.getMainLooper())) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                setAddress(if (resultCode == 0) resultData?.getString(RESULT_DATA_KEY) else "${location.latitude}, ${location.longitude}")
                showData()
            }
        }
        ctx.startService(Intent(ctx, FetchAddressIntentService::class.java)
            .putExtra(LOCATION_DATA_EXTRA, location)
            .putExtra(RECEIVER, receiver))
        showData()
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, fragment)
    }

    fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (requestCode == rcLocation) locationLiveData()
    }

    fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (EasyPermissions.somePermissionPermanentlyDenied(fragment, perms)) {
            AppSettingsDialog.Builder(fragment).setTitle(fragment.getString(R.string.permanently_denied_kutils))
                .setRationale(fragment.getString(R.string.permanently_denied_defect_text_kutils)).build().show()
        }
    }

    protected fun requestLocation() {
        val ctx = fragment.context ?: return
        if (EasyPermissions.hasPermissions(ctx, *LOCATION_PERMS)) {
            locationLiveData()
        } else {
            EasyPermissions.requestPermissions(fragment, ctx.getString(R.string.perms_req_location_kutils), rcLocation, *LOCATION_PERMS)
        }
    }

    protected fun showPhotoSelector() {
        val ctx = fragment.context ?: return
        AlertDialog.Builder(ctx)
            .setTitle(R.string.select_photo_kutils)
            .setItems(arrayOf(ctx.getString(R.string.gallery_kutils), ctx.getString(R.string.camera_kutils))) { _, index ->
                if (index == 0) pickerHelper?.openMediaPicker() else pickerHelper?.captureImage()
            }
            .show()
    }
}
