package cz.jalmevel.et_kutils.events

import android.Manifest
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cz.jalmevel.et_kutils.EternalImagePickerHelper
import cz.jalmevel.et_kutils.EternalImagePickerHelperCallback
import cz.jalmevel.et_kutils.EternalPickerImages
import cz.jalmevel.et_kutils.FetchAddressIntentService
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

// No companion object: subclasses are made as `object : DefaultEventsFragment(this, ...)` inside
// a fragment, where a companion would take the place of that `this`.
private const val BUNDLE_EVENT = "BUNDLE_EVENT"
private const val RC_LOCATION = 125
private val LOCATION_PERMS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
private const val LOCATION_DATA_EXTRA = "cz.jalmevel.cityguide.locationaddress.LOCATION_DATA_EXTRA"
private const val RECEIVER = "cz.jalmevel.cityguide.locationaddress.RECEIVER"
private const val RESULT_DATA_KEY = "cz.jalmevel.cityguide.locationaddress.RESULT_DATA_KEY"

/**
 * The new-event form of a fragment (which forwards its lifecycle here). The subclass sends the
 * event, reads the current location (ending in handleRecievedLocation) and opens the location
 * picker (which posts to eventViewModel.position).
 */
abstract class DefaultEventsFragment(
    val fragment: Fragment,
    val w: BaseWidgetProvider2,
    val categories: Map<String, String>
) {
    val eventViewModel: EventViewModel by lazy { ViewModelProvider(fragment).get(EventViewModel::class.java) }

    open val widgetFactory = EventWidgetFactory()

    private var pickerHelper: EternalImagePickerHelper? = null
    private var pickedIndex = 0

    abstract fun send(event: Event, sended: (Boolean) -> Unit)

    abstract fun locationLiveData()

    abstract fun showLocationPicker()

    /**
     * Must run while the fragment is being created (the picker registers its result launchers).
     */
    fun onCreate() {
        pickerHelper = EternalImagePickerHelper(fragment, object : EternalImagePickerHelperCallback {
            override fun onImagesChosen(pickedImages: List<EternalPickerImages>?) {
                // the resized copy is a file in filesDir; a picked slot is replaced, the empty last one appended
                pickedImages?.lastOrNull()?.resizedImageUri?.path?.let { path ->
                    val e = eventViewModel.event
                    if (pickedIndex < e.imagePaths.size) {
                        e.imagePaths[pickedIndex] = path
                        e.thumbnailPaths[pickedIndex] = path
                    } else {
                        e.imagePaths.add(path)
                        e.thumbnailPaths.add(path)
                    }
                    showData()
                }
            }
        })
    }

    fun onActivityCreated(savedInstanceState: Bundle?) {
        pickerHelper?.loadInstanceState(savedInstanceState)
        (savedInstanceState?.getSerializable(BUNDLE_EVENT) as? Event)?.let { eventViewModel.event = it }
        eventViewModel.position.observe(fragment.viewLifecycleOwner, Observer { handleRecievedLocation(it) })
        // a new event starts at the user's position
        if (eventViewModel.event.lat == null) {
            requestLocation()
        }
    }

    fun onSaveInstanceState(outState: Bundle) {
        pickerHelper?.saveInstanceState(outState)
        outState.putSerializable(BUNDLE_EVENT, eventViewModel.event)
    }

    /**
     * Never consumes the back press.
     */
    fun onBackPressed(): Boolean = false

    fun showData() {
        val e = eventViewModel.event
        val f = widgetFactory
        val model = MyDynamicWidgetListModel()
        model.addAll(f.getPickerWidgets(e, { index ->
            pickedIndex = index
            showPhotoSelector()
        }))
        model.add(f.getEventTitleWidget(e))
        model.add(f.getCategoryWidget(e, categories))
        model.add(f.getDescriptionWidget(e))
        model.add(f.getDateFromToWidget(e))
        model.add(f.getWhereWidget(e, { showLocationPicker() }))
        model.add(f.getPlaceNoteWidget(e))
        model.add(f.getUrlWidget(e))
        model.add(f.getEmailWidget(e))
        model.add(f.getPhoneWidget(e))
        model.add(f.getSendButton({ sendEvent() }))
        w.adapter?.updateData(model)
    }

    /**
     * Sets the position of the event and looks its address up (FetchAddressIntentService) as the
     * place; when no address is found, the coordinates stand for it.
     */
    fun handleRecievedLocation(location: Location?) {
        location ?: return
        val e = eventViewModel.event
        e.lat = location.latitude
        e.lng = location.longitude
        val ctx = fragment.context ?: return
        val receiver = object : ResultReceiver(Handler(Looper.getMainLooper())) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                e.place = if (resultCode == 0) resultData?.getString(RESULT_DATA_KEY) else "${location.latitude}, ${location.longitude}"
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
        if (requestCode == RC_LOCATION) locationLiveData()
    }

    fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (EasyPermissions.somePermissionPermanentlyDenied(fragment, perms)) {
            AppSettingsDialog.Builder(fragment).setTitle(fragment.getString(R.string.permanently_denied_kutils))
                .setRationale(fragment.getString(R.string.permanently_denied_defect_text_kutils)).build().show()
        }
    }

    private fun requestLocation() {
        val ctx = fragment.context ?: return
        if (EasyPermissions.hasPermissions(ctx, *LOCATION_PERMS)) {
            locationLiveData()
        } else {
            EasyPermissions.requestPermissions(fragment, ctx.getString(R.string.perms_req_location_kutils), RC_LOCATION, *LOCATION_PERMS)
        }
    }

    private fun showPhotoSelector() {
        val ctx = fragment.context ?: return
        AlertDialog.Builder(ctx)
            .setTitle(R.string.select_photo_kutils)
            .setItems(arrayOf(ctx.getString(R.string.gallery_kutils), ctx.getString(R.string.camera_kutils))) { _, index ->
                if (index == 0) pickerHelper?.openMediaPicker() else pickerHelper?.captureImage()
            }
            .show()
    }

    private fun sendEvent() {
        val e = eventViewModel.event
        if (!e.isAllSet()) {
            fragment.context?.showOkDialog(fragment.getString(R.string.send_kutils), fragment.getString(R.string.event_incomplete_kutils))
            return
        }
        send(e) { }
    }
}
