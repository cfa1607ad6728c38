package cz.jalmevel.et_kutils.defects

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
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import java.util.Date
import java.util.TreeMap

// No companion object: subclasses are made as `object : DefaultDefectsFragment(this, ...)` inside
// a fragment, where a companion would take the place of that `this`.
private const val BUNDLE_DEFECT = "BUNDLE_DEFECT"
private const val RC_LOCATION = 124
private val LOCATION_PERMS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
private const val LOCATION_DATA_EXTRA = "cz.jalmevel.cityguide.locationaddress.LOCATION_DATA_EXTRA"
private const val RECEIVER = "cz.jalmevel.cityguide.locationaddress.RECEIVER"
private const val RESULT_DATA_KEY = "cz.jalmevel.cityguide.locationaddress.RESULT_DATA_KEY"

/**
 * The defect form of a fragment (which forwards its lifecycle here): a new defect, a draft or a
 * defect read from the server (not editable). The subclass sends the defect, reads the current
 * location (ending in handleRecievedLocation) and opens the location picker (which posts to
 * viewModel.position). A defect left unsent is kept in DefectsPrefs as a draft.
 */
abstract class DefaultDefectsFragment(
    val fragment: Fragment,
    val w: BaseWidgetProvider2,
    val categories: TreeMap<String, String>,
    val hasEmail: Boolean
) {
    val viewModel: DefectViewModel by lazy { ViewModelProvider(fragment).get(DefectViewModel::class.java) }

    open val widgetFactory = DefectWidgetFactory()

    private var pickerHelper: EternalImagePickerHelper? = null
    private var sent = false

    abstract fun send(defect: Defect, sended: (sended: Boolean) -> Unit)

    abstract fun locationLiveData()

    abstract fun showLocationPicker()

    /**
     * Must run while the fragment is being created (the picker registers its result launchers).
     */
    fun onCreate() {
        fragment.arguments?.getString(BUNDLE_DEFECT)?.let { json ->
            DefectConvertors().defectsFromJson(json)?.firstOrNull()?.let { viewModel.defect = it }
        }
        pickerHelper = EternalImagePickerHelper(fragment, object : EternalImagePickerHelperCallback {
            override fun onImagesChosen(pickedImages: List<EternalPickerImages>?) {
                // the resized copy is a file in filesDir; the defect keeps its path
                pickedImages?.lastOrNull()?.resizedImageUri?.path?.let { path ->
                    viewModel.defect.imagePath = path
                    viewModel.defect.thumbnailPath = path
                    showData()
                }
            }
        })
    }

    fun onActivityCreated(savedInstanceState: Bundle?) {
        pickerHelper?.loadInstanceState(savedInstanceState)
        savedInstanceState?.getString(BUNDLE_DEFECT)?.let { json ->
            DefectConvertors().defectsFromJson(json)?.firstOrNull()?.let { viewModel.defect = it }
        }
        viewModel.position.observe(fragment.viewLifecycleOwner, Observer { handleRecievedLocation(it) })
        // a new defect starts at the user's position
        if (viewModel.defect.editable && viewModel.defect.lat == null) {
            requestLocation()
        }
    }

    fun onSaveInstanceState(outState: Bundle) {
        pickerHelper?.saveInstanceState(outState)
        outState.putString(BUNDLE_DEFECT, DefectConvertors().defectsToJson(listOf(viewModel.defect)))
    }

    /**
     * Keeps an unsent defect with some content as a draft. Never consumes the back press.
     */
    fun onBackPressed(): Boolean {
        val d = viewModel.defect
        if (!sent && d.editable && (!d.title.isNullOrBlank() || d.desc.isNotBlank() || d.imagePath != null)) {
            DefectsPrefs.saveInCompleteDefect(d)
        }
        return false
    }

    fun showData() {
        val d = viewModel.defect
        val f = widgetFactory
        val model = MyDynamicWidgetListModel()
        model.add(f.getPickerWidget(d, { showPhotoSelector() }))
        model.add(f.getDefectTitleWidget(d))
        model.add(if (d.editable) f.getCategoryWidget(d, categories) else f.getCategoryTextWidget(d))
        model.add(f.getDefectDescriptionWidget(d))
        if (!d.editable) model.add(f.getWhenWidget(d))
        model.add(f.getWhereWidget(d, { showLocationPicker() }, showLocation = true))
        if (hasEmail) model.add(f.getDefectEmailWidget(d))
        model.addAll(f.getCommentsWidget(d))
        if (d.editable) model.add(f.getSendButton({ sendDefect() }))
        w.adapter?.updateData(model)
    }

    /**
     * Sets the position of the defect and looks its address up (FetchAddressIntentService); when
     * no address is found, the coordinates stand for it.
     */
    fun handleRecievedLocation(location: Location?) {
        location ?: return
        val d = viewModel.defect
        d.lat = location.latitude
        d.lng = location.longitude
        val ctx = fragment.context ?: return
        val receiver = object : ResultReceiver(Handler(Looper.getMainLooper())) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                d.address = if (resultCode == 0) resultData?.getString(RESULT_DATA_KEY) else "${location.latitude}, ${location.longitude}"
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

    private fun sendDefect() {
        val d = viewModel.defect
        if (d.title.isNullOrBlank() || d.desc.isBlank() || d.category == null || d.lat == null || d.lng == null ||
            d.address == null || d.imagePath == null) {
            fragment.context?.showOkDialog(fragment.getString(R.string.send_kutils), fragment.getString(R.string.defect_incomplete_kutils))
            return
        }
        d.time = Date().toString(FormatterUtils.FMT_DD_MM_YYYY_HH_MM_SS)
        send(d) { sended ->
            if (sended) sent = true
        }
    }
}
