/*
 * Hosts a defect-reporting screen by handing lifecycle, permission, back-press and display calls
 * to an anonymous DefaultDefectsFragment subclass built when this fragment is constructed. That
 * subclass can ask once to confirm the picked address before sending. It posts the defect as a
 * multipart request with one JPEG attachment and text fields. On success it saves the returned
 * entities, drops the incomplete draft, closes the screen and stores a thumbnail. Location comes
 * either from LocationLiveData or from a LocationPickerFragment pushed onto the child back stack,
 * and newInstance passes the defect in as JSON in the arguments.
 */
package cz.jalmevel.cityguide.fragment

import android.annotation.SuppressLint
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.livedata.LocationLiveData
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.DefectUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.defects.DefaultDefectsFragment
import cz.jalmevel.et_kutils.defects.Defect
import cz.jalmevel.et_kutils.defects.DefectConvertors
import cz.jalmevel.et_kutils.defects.DefectViewModel
import cz.jalmevel.et_kutils.defects.DefectsPrefs
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse

import java.io.File
import java.util.TreeMap

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import pub.devrel.easypermissions.EasyPermissions

class DefectsFragment : BaseDynamicWidgetFragmentV2(false), EasyPermissions.PermissionCallbacks {

    /**
     * Lazy, so the fragment-scoped ViewModel is only fetched on first use, such as when
     * prepareNavigation or onBackPressed reads the defect title.
     */
    val defectViewModel: DefectViewModel by lazy {
        ViewModelProvider(this).get(DefectViewModel::class.java)
    }

    /**
     * Created in a property initializer, so categories() and the RC.oldTicketing settings are read
     * during construction, before any lifecycle callback runs.
     */
    val defaultDefectsFragment = object : DefaultDefectsFragment(this, w, categories(), hasEmail = RC.oldTicketing.hasEmail) {
        // Set on the first send, so the address dialog appears at most once per instance; any
        // later send, including one after choosing Edit, goes straight to sendReal.
        private var isConfirmed = false
        override fun send(defect: Defect, sended: (sended: Boolean) -> Unit) {
            if (RC.oldTicketing.askPickedLocation && !isConfirmed) {
                isConfirmed = true
                // With no address nothing is sent and sended is never called, but isConfirmed is
                // already true, so the next send skips the dialog.
                val address = defect.address ?: return
                AlertDialog.Builder(this@DefectsFragment.activity!!)
                    .setMessage(appContext.getString(R.string.set_defect_location_STRING_ARG, address))
                    .setTitle(appContext.getString(R.string.location))
                    .setPositiveButton(appContext.getString(R.string.yes_kutils)) { _, _ ->
                        sendReal(defect, sended)
                    }
                    .setNegativeButton(appContext.getString(R.string.edit)) { _, _ ->
                        showLocationPicker()
                    }
                    .create()
                    .show()
            } else sendReal(defect, sended)
        }

        private fun sendReal(defect: Defect, sended: (sended: Boolean) -> Unit) {
            // Without an image path the method returns before showing loading, so no request is
            // made and the callback is not invoked.
            val file = File(defect.imagePath ?: return) //attachement
            val reqFile = RequestBody.create("image/jpeg".toMediaTypeOrNull(), file)
            // The single image goes into the form field "attachments[1]" under the file's own
            // name, as a JPEG body.
            val body = MultipartBody.Part.createFormData("attachments[1]", file.name, reqFile)

            // Loading is shown before the request; the observer hides it after each response,
            // whether it succeeded or failed.
            w.showLoading()
            CityguideClient.instance
                .sendDefect(RC.oldTicketing.sendUrl(),
                    body,
                    RequestBody.create("text/plain".toMediaTypeOrNull(), c.defectClient), //clientId
                    RequestBody.create("text/plain".toMediaTypeOrNull(), defect.title!!), //title
                    defect.email?.let { RequestBody.create("text/plain".toMediaTypeOrNull(), it) }, //email
                    RequestBody.create("text/plain".toMediaTypeOrNull(), defect.desc), //text
                    RequestBody.create("text/plain".toMediaTypeOrNull(), defect.lat!!.toString()), //lat
                    RequestBody.create("text/plain".toMediaTypeOrNull(), defect.lng!!.toString()), //lng
                    RequestBody.create("text/plain".toMediaTypeOrNull(), defect.address!!), //address
                    RequestBody.create("text/plain".toMediaTypeOrNull(), defect.time!!), //time
                    RequestBody.create("text/plain".toMediaTypeOrNull(), defect.category!!), //category
                    RequestBody.create("text/plain".toMediaTypeOrNull(), CityguidePrefs.instanceIdFromToken ?: "") //instanceId
                )
                .observe(fragment as LifecycleOwner, Observer {
                    (it as? ApiSuccessResponse)?.body?.entities?.let { entities ->
                        DefectUtils.saveDefects(entities)
                        // Order matters: the caller is told of success and the draft is removed
                        // before the screen is popped, so the draft is not left behind as
                        // incomplete.
                        sended(true)
                        DefectsPrefs.deleteInCompleteDefects(defect)
                        fragment.activity?.onBackPressed()
                        // Only the first returned item's guid gets the local thumbnail, and only
                        // when the defect has one.
                        entities.item?.firstOrNull()?.let { defectItem ->
                            if (defect.thumbnailPath != null)
                                DefectsPrefs.saveThumbnailForDefect(defectItem.guid, defect.thumbnailPath!!)
                        }
                        toast(appContext, appContext.getString(R.string.sent))
                    } ?: kotlin.run { toast(appContext, appContext.getString(R.string.failed_to_send_defect)) }
                    // Runs for every emitted value, so a failed response also clears the loading
                    // state.
                    w.hideLoading()
                }
                )
        }

        override fun locationLiveData() {
            // observeOnce takes a single location update and passes the second element of the
            // emitted pair to the delegate.
            LocationLiveData(fragment.requireActivity()).observeOnce { handleRecievedLocation(it.second) }
        }

        override fun showLocationPicker() {
            // Added to the child manager with a back-stack entry, so a back press can pop the
            // picker and return to the form.
            fragment.childFragmentManager
                .beginTransaction()
                .add(cz.jalmevel.et_kutils.R.id.containerCoordinatorLayout, LocationPickerFragment.newInstance(viewModel.defect.lat, viewModel.defect.lng))
                .addToBackStack(null)
                .commit()
        }
    }

    /**
     * For example, with 12 configured categories the keys run "0", "1", … "9", "10", "11"; plain
     * string order would instead place "10" and "11" between "1" and "2".
     */
    fun categories(): TreeMap<String, String> {
        val ret = TreeMap<String, String>(compareBy<String> { it.length }.thenBy { it })
        // Keys are indexes as strings, ordered by length and then as text, so they follow
        // the numeric order of the configured categories.
        RC.oldTicketing.categories.forEachIndexed { index, s -> ret[index.toString()] = s }
        return ret
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        // A null or blank title falls back to the generic new-defect label in the toolbar.
        sectionTitle = defectViewModel.defect.title.let { if (it.isNullOrBlank()) appContext.getString(R.string.new_defect) else it }
        (activity as? MainActivity)?.showToolbar(sectionColor, sectionTitle, true)
        (activity as? MainActivity)?.handleBottomNavigation(false)
    }

    override fun onBackPressed(): Boolean {
        // Restores the toolbar and hides bottom navigation on every back press, then lets the
        // delegate decide whether the press was consumed.
        sectionTitle = defectViewModel.defect.title.let { if (it.isNullOrBlank()) appContext.getString(R.string.new_defect) else it }
        (activity as? MainActivity)?.showToolbar(sectionColor, sectionTitle, true)
        (activity as? MainActivity)?.handleBottomNavigation(false)
        return defaultDefectsFragment.onBackPressed()
    }

    override fun showData() {
        defaultDefectsFragment.showData()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Called after super, so both this fragment's handling and the delegate's permission logic
        // see the result.
        defaultDefectsFragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The delegate writes its state into the bundle before super saves the rest.
        defaultDefectsFragment.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    @SuppressLint("MissingPermission")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after super, so the base fragment is set up before the delegate restores from
        // savedInstanceState.
        defaultDefectsFragment.onActivityCreated(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The delegate's onCreate takes no bundle; saved state reaches it only through
        // onActivityCreated.
        defaultDefectsFragment.onCreate()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Denials go to the delegate, while grants are left unhandled in onPermissionsGranted.
        defaultDefectsFragment.onPermissionsDenied(requestCode, perms)
    }

    companion object {
        fun newInstance(defect: Defect): DefectsFragment {
            return DefectsFragment().apply {
                arguments = Bundle().apply {
                    // The single defect is wrapped in a one-element list so the list JSON
                    // converter can serialize it under the "BUNDLE_DEFECT" key.
                    putString("BUNDLE_DEFECT", DefectConvertors().defectsToJson(listOf(defect)))
                }
            }
        }
    }
}
