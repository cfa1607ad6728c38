/*
 * Lets the user fill in and submit a new event. Nearly all the form's lifecycle, permission, state
 * and back-press handling is passed on to defaultEventFragment, an anonymous DefaultEventsFragment
 * subclass built with this fragment. The subclass adds three things of its own: it uploads an
 * Event as a multipart request, it opens a location picker as a child fragment, and it passes one
 * device location to handleRecievedLocation. The host's callbacks only forward to the delegate,
 * and prepareNavigation sets the toolbar title for this screen.
 */
package cz.jalmevel.cityguide.fragment

import android.location.Location
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.livedata.LocationLiveData
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.events.DefaultEventsFragment
import cz.jalmevel.et_kutils.events.Event
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import pub.devrel.easypermissions.EasyPermissions
import java.io.File

class EventFragment : BaseDynamicWidgetFragmentV2(), EasyPermissions.PermissionCallbacks {

    companion object {
        fun newInstance() = EventFragment()
    }

    /**
     * This object is built while the fragment's fields are set up, so it exists before any
     * lifecycle callback. Its own onCreate and onActivityCreated run only when the host's
     * overrides below call them.
     */
    val defaultEventFragment = object: DefaultEventsFragment(this, w, c.eventsCategories) {

        // Each image path becomes a part named by its position, so two paths give attachments[0]
        // and attachments[1]. Title, category, both dates and email are sent as empty strings when
        // null. Place, placeNote, url and phone are passed as null parts instead. lat and lng are
        // asserted non-null with !!.
        override fun send(event: Event, sended: (Boolean) -> Unit) {
            val builder = MultipartBody.Builder()
            event.imagePaths?.let { paths ->
                paths.forEachIndexed { index, path ->
                    val file = File(path)
                    val reqFile = RequestBody.create("image/jpeg".toMediaTypeOrNull(), file)
                    builder.addFormDataPart("attachments[$index]", file.name, reqFile)
                }
            }

            // This call is paired with hideLoading in the observer, which runs for success and
            // failure alike.
            w.showLoading()
            CityguideClient.getInstance().sendEvent(
                c.addEventUrl,
                builder.build().parts,
                RequestBody.create("text/plain".toMediaTypeOrNull(), event.title ?: ""),
                RequestBody.create("text/plain".toMediaTypeOrNull(), event.category ?: ""),
                event.place?.let { RequestBody.create("text/plain".toMediaTypeOrNull(), it) },
                event.placeNote?.let { RequestBody.create("text/plain".toMediaTypeOrNull(), it) },
                RequestBody.create("text/plain".toMediaTypeOrNull(), event.desc),
                event.url?.let { RequestBody.create("text/plain".toMediaTypeOrNull(), it) },
                RequestBody.create("text/plain".toMediaTypeOrNull(), event.dateFrom?.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM) ?: ""),
                RequestBody.create("text/plain".toMediaTypeOrNull(), event.dateTo?.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM) ?: ""),
                RequestBody.create("text/plain".toMediaTypeOrNull(), event.email ?: ""),
                event.phone?.let {
                    RequestBody.create("text/plain".toMediaTypeOrNull(), it)
                },
                RequestBody.create("text/plain".toMediaTypeOrNull(), event.lat!!.toString()),
                RequestBody.create("text/plain".toMediaTypeOrNull(), event.lng!!.toString())
            )
                .observe(fragment, { response ->
                    if (response is ApiSuccessResponse) {
                        sended(true)
                        fragment.activity?.onBackPressed()
                        toast(appContext, appContext.getString(R.string.sent))
                    } else {
                        toast(appContext, appContext.getString(R.string.failed_to_send_defect))
                    }
                    w.hideLoading()
                })
        }

        // The picker is added on top inside the coordinator container and starts at the event's
        // current lat/lng. Because the transaction goes on the back stack, back removes the picker
        // and leaves the form underneath.
        override fun showLocationPicker() {
            (fragment)
                .childFragmentManager
                .beginTransaction()
                .add(
                    cz.jalmevel.et_kutils.R.id.containerCoordinatorLayout, LocationPickerFragment.newInstance(
                        eventViewModel.event.lat, eventViewModel.event.lng
                    )
                )
                .addToBackStack(null)
                .commit()        }

        // observeOnce takes a single emission from a fresh LocationLiveData and passes only its
        // second component on to handleRecievedLocation.
        override fun locationLiveData() {
            observeOnce(
                LocationLiveData(requireActivity())
            ) {
                handleRecievedLocation(it.second)
            }
        }
    }

    /**
     * The toolbar and the disabled bottom navigation are set only when the host is a MainActivity;
     * with any other activity the safe casts skip both calls.
     */
    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        sectionTitle = appContext.getString(R.string.add_event)
        (activity as? MainActivity)?.showToolbar(sectionColor, sectionTitle, true)
        (activity as? MainActivity)?.handleBottomNavigation(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        defaultEventFragment.onCreate()
    }

    /**
     * Whether this fragment consumes the back press is decided entirely by the delegate.
     */
    override fun onBackPressed(): Boolean {
        return defaultEventFragment.onBackPressed()
    }

    override fun showData() {
        defaultEventFragment.showData()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        defaultEventFragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The delegate writes its state into outState before the superclass saves its own.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        defaultEventFragment.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        defaultEventFragment.onActivityCreated(savedInstanceState)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        defaultEventFragment.onPermissionsDenied(requestCode, perms)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        defaultEventFragment.onPermissionsGranted(requestCode, perms)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
