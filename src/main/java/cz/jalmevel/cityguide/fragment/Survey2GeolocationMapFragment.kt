/*
 * Shows a map with a shaded circle around a survey's location and unlocks the survey once the
 * device is inside that circle. initMapbox waits for a style to finish loading, builds the circle
 * with getPolygon, draws it with a marker and adds a "verify location" button. zoomToBounds
 * subscribes to location updates and fits the camera to the user and the circle. Each update,
 * button press or finished camera move calls showResultDialog, which compares distance with radius
 * and, on success, saves the unlock and navigates back. The survey is read from the parent
 * Survey2Fragment's view model, and pol must be built before zoomToBounds can move the camera.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.location.Location
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mapbox.android.core.location.LocationEngineCallback
import com.mapbox.android.core.location.LocationEngineRequest
import com.mapbox.android.core.location.LocationEngineResult
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions
import com.mapbox.mapboxsdk.style.layers.FillLayer
import com.mapbox.mapboxsdk.style.layers.Property
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.config.EtMapboxStyle
import cz.jalmevel.cityguide.repository.Survey2Repository
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETBitmap
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.showYesNoDialog
import cz.jalmevel.et_kutils.navigateFromHeretoB
import cz.jalmevel.et_kutils.visible

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

class Survey2GeolocationMapFragment : MapBoxMapFragment() {

    /**
     * Verify-location button created by addFab; it stays null until the first call, and the null
     * check there keeps a second button from being added when the style reloads.
     */
    var fab: AppCompatButton? = null

    /**
     * Set when the success dialog is shown and not cleared anywhere in this class, so the success
     * dialog appears at most once per fragment instance.
     */
    var okDialog : Dialog? = null
    var symbolManager : SymbolManager? = null
    /**
     * Circle polygon built in the style-load listener; while it is null, zoomToBounds builds no
     * bounds and moves no camera.
     */
    var pol: Polygon? = null
    /**
     * Fallback centre used both for drawing the circle and for the distance check when the survey
     * has no coordinates.
     */
    var defLat = RC.general.defaultLocation.lat
    var defLng = RC.general.defaultLocation.lon

    /**
     * Each successful update rechecks the distance without forceRequest, so only the success
     * dialog can appear from here; failures are ignored.
     */
    private val locationUpdatesCallback = object : LocationEngineCallback<LocationEngineResult> {
        override fun onSuccess(result: LocationEngineResult?) {
            this@Survey2GeolocationMapFragment.showResultDialog()
        }

        override fun onFailure(exception: Exception) {
        }
    }

    /**
     * The cast to MainActivity throws if the host activity is of another type; the static pin
     * frame is shown only when the config flag is on.
     */
    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        requireView().findViewById<AppCompatImageButton>(R.id.backButton)
            ?.setOnClickListener {
                activity.onBackPressed()
            }
        requireView().findViewById<CardView>(R.id.toolbarCardView).visible(true)
        requireView().findViewById<Toolbar>(R.id.fragmentToolbar).title =
            "Kontrola polohy"
        (activity as MainActivity).setSupportActionBar(requireView().findViewById(R.id.fragmentToolbar))
        activity.handleBottomNavigation(false)
        requireView().findViewById<FrameLayout>(R.id.locationPickerFrameLayout).visible(c.useLocationPicketStaticPin)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The listener runs after every style load, including loads started by the change-map button,
     * so the circle, marker and symbol manager are rebuilt for each new style.
     */
    override fun initMapbox(first: Boolean, savedStateInstance: Bundle?) {
        hideLoading()
        requireView().findViewById<MapView>(R.id.mapBoxMapView)
            .addOnDidFinishLoadingStyleListener {
                val style = mapBoxMap?.style
                enampleMyLocation()
                // The survey is read once per style load; later changes to the view model are not
                // seen by this closure.
                val sur =
                    (parentFragment as? Survey2Fragment)?.survey2DetailViewModel?.survey2?.value
                addFab(requireContext())
                val button = requireView().findViewById<FloatingActionButton>(R.id.navigate2Button)
                button.visible(true)
                button.setOnClickListener {
                    // Without both coordinates the click does nothing.
                    if (sur?.latitude != null && sur.longitude != null)
                        button.context?.showYesNoDialog(
                            "Navigace",
                            "Přejete si zapnout externí navigaci?",
                            { dialogInterface, i ->
                                button.navigateFromHeretoB(
                                    requireActivity(),
                                    sur.latitude!!,
                                    sur.longitude!!,
                                    this@Survey2GeolocationMapFragment.sectionTitle,
                                )
                            }
                        )
                }

                // The survey radius is in metres, since showResultDialog compares it with a
                // distance in metres; dividing by 1000 gives kilometres for getPolygon, e.g. 250
                // becomes 0.25. A null radius draws a 1 m circle here, while showResultDialog
                // treats it as 0 and never unlocks.
                val radius: Double = sur?.radius?.let { it.toDouble() } ?: 1.0

                val radiusM = radius  / 1000

                val polCenterLat = sur?.latitude ?: defLat
                val polCenterLng = sur?.longitude ?: defLng

                pol = getPolygon(
                    radiusM,
                    LatLng(polCenterLat, polCenterLng)
                )

                // The layer sits below the style's "settlement-label" layer, so place labels draw
                // on top of the translucent circle.
                style?.addSource(GeoJsonSource("circle-source-id", pol))
                style?.addLayerBelow(
                    FillLayer("circle-layer-id", "circle-source-id")
                        .withProperties(
                            PropertyFactory.fillColor(Color.parseColor("#aaEFC0C0"))
                        ),
                    "settlement-label"
                )
                // The !! operators throw if the map or its style is null at this point.
                symbolManager = SymbolManager(
                    requireView().findViewById(R.id.mapBoxMapView),
                    mapBoxMap!!,
                    style!!
                )

                // The icon is registered under the same id the marker options below refer to.
                style.addImage(
                    "iconToRefactor",
                    getETBitmap(
                        requireContext(),
                        R.drawable.map_marker,
                        getETColor(
                            appContext,
                            R.color.rotherRed
                        )
                    )
                )

                // The marker can be dragged, but the distance check uses the survey's stored
                // coordinates, so moving it does not change the result.
                if (sur?.latitude != null && sur?.longitude != null) {
                    symbolManager?.create(
                        SymbolOptions()
                            .withDraggable(true)
                            .withIconImage("iconToRefactor")
                            .withLatLng(
                                LatLng(
                                    sur?.latitude!!,
                                    sur?.longitude!!
                                )
                            )
                            .withIconAnchor(Property.ICON_ANCHOR_BOTTOM)
                    )
                }

                symbolManager?.iconAllowOverlap = true
                symbolManager?.iconRotationAlignment = Property.ICON_ROTATION_ALIGNMENT_VIEWPORT
            }


        // The button stays disabled until the initial style has been requested below.
        requireView().findViewById<FloatingActionButton>(R.id.changeMapButton).let { fab ->

            fab.isEnabled = false
            fab.visible(true)

            fab.setOnClickListener {
                // Finds the current style by matching either its style string or its URI; if
                // nothing matches, actualPos stays -1 and the click changes nothing.
                var actualPos = -1
                val actualStyleUri = mapBoxMap?.style?.uri
                c.mapboxStylesToSwitch.forEachIndexed { index, it ->
                    if (it.style == actualStyleUri || actualStyleUri == it.uri) {
                        actualPos = index
                    }
                }
                if (actualPos > -1) {
                    // Cycles with wrap-around: with three styles and the current one at index 2,
                    // (2 + 1) % 3 selects index 0.
                    actualPos = ++actualPos % c.mapboxStylesToSwitch.size
                    val nextStyle = c.mapboxStylesToSwitch[actualPos]
                    // When a style entry has both fields, the URI is applied first and the style
                    // string second.
                    nextStyle.uri?.let {
                        mapBoxMap?.setStyle(Style.Builder().fromUri(it))
                    }
                    nextStyle.style?.let {
                        mapBoxMap?.setStyle(it)
                    }
                }
                fab.isEnabled = true
            }


            // Runs once a style is available, turning on the location component and then fitting
            // the camera.
            mapBoxMap?.getStyle {
                enampleMyLocation()
                zoomToBounds()
            }

            (c.mapboxStylesToSwitch.firstOrNull() ?: EtMapboxStyle.street).also {
                if (it.uri != null) {
                    mapBoxMap?.setStyle(Style.Builder().fromUri(it.uri))
                } else if (it.style != null) {
                    mapBoxMap?.setStyle(it.style)
                }
            }

            requireView().findViewById<FloatingActionButton>(R.id.changeMapButton).isEnabled =
                true

        }
    }

    // Approximates a circle around the center as a polygon with 64 sides
    private fun getPolygon(
        radiusInKilometers: Double = 0.05,
        centerCoordinates: LatLng
    ): Polygon {

        val lat = centerCoordinates.latitude

        val lng = centerCoordinates.longitude

        val latLngs = ArrayList<Point>()

        val sides = 64

        // Converts the radius to degree offsets: a degree of longitude spans about 111.319 km
        // scaled by cos(latitude), a degree of latitude about 110.574 km. At latitude 50 with 0.25
        // km, the longitude offset is 0.25 / (111.319 × 0.643) ≈ 0.0035° and the latitude offset
        // 0.25 / 110.574 ≈ 0.0023°.
        val coords = Pair(
            radiusInKilometers / (111.319 * cos((lat * PI) / 180)),
            radiusInKilometers / 110.574
        )

        val step = (2 * PI) / sides

        // The inclusive range gives 65 points; the last, at theta = 2π, lands back on (nearly) the
        // first, so the ring closes.
        for (i in 0..sides) {
            val theta = step * i
            val x = coords.first * cos(theta)
            val y = coords.second * sin(theta)
            latLngs.add(Point.fromLngLat(lng + x, lat + y))
        }

        return Polygon.fromLngLats(listOf(latLngs))

    }

    /**
     * Does nothing unless the location component is both activated and enabled; removing the
     * callback before requesting keeps it registered only once.
     */
    fun zoomToBounds() {
        if (mapBoxMap?.locationComponent?.isLocationComponentActivated == true && mapBoxMap?.locationComponent?.isLocationComponentEnabled == true) {
            mapBoxMap?.locationComponent?.locationEngine?.removeLocationUpdates(locationUpdatesCallback)
            // The interval argument is in milliseconds, so 1 asks for updates as often as the
            // engine delivers them.
            mapBoxMap?.locationComponent?.locationEngine?.requestLocationUpdates(
                LocationEngineRequest.Builder(1).build(),
                locationUpdatesCallback, null
            )
            // The returned result is not read; the position is taken from the component's
            // lastKnownLocation instead.
            mapBoxMap?.locationComponent?.locationEngine?.getLastLocation(object :
                LocationEngineCallback<LocationEngineResult> {
                override fun onSuccess(result: LocationEngineResult?) {

                    val zoomBox = LatLngBounds.Builder()

                    // With no known location, the bounds hold only the circle.
                    mapBoxMap?.locationComponent?.lastKnownLocation?.let {
                        val latLng = LatLng()
                        latLng.latitude = it.latitude
                        latLng.longitude = it.longitude
                        zoomBox.include(latLng)
                    }

                    pol?.coordinates()?.first()?.let { points ->
                        zoomBox.includes(points.map {
                            LatLng(
                                it.latitude(),
                                it.longitude()
                            )
                        })

                        // Fits the user and the circle with 60 dp padding, then forces a check
                        // that can show the failure dialog.
                        mapBoxMap?.moveCamera(
                            CameraUpdateFactory.newLatLngBounds(zoomBox.build(), 60.dp),
                            object : MapboxMap.CancelableCallback {
                                override fun onFinish() {
                                    this@Survey2GeolocationMapFragment.hideLoading()
                                    this@Survey2GeolocationMapFragment.showResultDialog(true)
                                }

                                override fun onCancel() {
                                    this@Survey2GeolocationMapFragment.hideLoading()
                                }
                            })
                    }
                }

                override fun onFailure(exception: Exception) {

                }
            })
        }
    }

    /**
     * forceRequest is true only for the button press and the finished camera move; otherwise a
     * failure is not reported.
     */
    fun showResultDialog(forceRequest : Boolean = false) {

        val sur =
            (parentFragment as? Survey2Fragment)?.survey2DetailViewModel?.survey2?.value

        sur?.let{
            val locationA = Location("locationA")
            // Without a known location both values fall back to 0.0, so the distance is huge and
            // the check fails.
            locationA.latitude = mapBoxMap?.locationComponent?.lastKnownLocation?.latitude ?:0.0
            locationA.longitude = mapBoxMap?.locationComponent?.lastKnownLocation?.longitude ?:0.0

            val locationB = Location("locationA")
            // Without survey coordinates the distance is measured to the configured default
            // location, where the map centres the circle.
            locationB.latitude = sur?.latitude ?: defLat
            locationB.longitude = sur?.longitude ?: defLng

            // distanceTo returns metres.
            val distance = locationA.distanceTo(locationB).toDouble()


            // Success needs the distance to be strictly below the radius: with radius 200, 150.4 m
            // unlocks, while 250 m shows the failure dialog only when forced. A null radius
            // becomes 0.0 and never unlocks.
            if (distance < (sur?.radius?.toDouble() ?: 0.0) && okDialog == null){

                okDialog =
                    context?.showOkDialog("Úspěšné odemčení ankety",
                        "Můžete pokračovat ve vyplplnění ankety. Jakmile je anketa odemčena tak zůstane v tomto stavu i po opuštění oblasti.",
                        { dialogInterface, i ->
                            sur?.geolocationUnlocked = true
                            // The unlock is saved in the repository and posted to the parent's
                            // live data before leaving the map.
                            Survey2Repository.updateSurvey(sur)
                            (parentFragment as? Survey2Fragment)?.survey2DetailViewModel?.survey2?.postValue(
                                sur
                            )
                            activity?.onBackPressed()
                        })

            } else if (forceRequest){
                // The distance is shown to one decimal: 1234.56 × 10 = 12345.6, rounded to 12346,
                // divided by 10 gives 1234.6.
                context?.showOkDialog("Neúspěšné odemčení ankety",
                    "Tato anketa je vázaná na polohu. Nacházíte se mimo povolenou oblast k odemčení ankety. Jakmile se budete v dané oblasti nacházet, znovu ověřte polohu. Anketa zůstane odemčena v tomto stavu i po opuštění oblasti.\n\n" +
                            "Vzdálenost od oblasti: ${(distance.times(10.0)).roundToInt().toDouble()/10} m",
                    { dialogInterface, i ->

                    })
            }
        }


    }

    /**
     * Inflated without a parent, so the view has no layout params until addView gives it
     * CoordinatorLayout's defaults; that is why the params are read and changed only after adding.
     * If frameLayout is absent, the params stay null and the sizing steps are skipped.
     */
    fun addFab(
        context: Context
    ){
        if (fab == null){
            fab =
                LayoutInflater.from(context)
                    .inflate(
                        R.layout.layout_fab,
                        null
                    ) as AppCompatButton
            fab?.text = "Ověřit polohu"
            view?.findViewById<CoordinatorLayout>(R.id.frameLayout)?.addView(fab)
            val fabLayoutParams = fab?.layoutParams as? CoordinatorLayout.LayoutParams

            fabLayoutParams?.gravity = Gravity.BOTTOM
            fabLayoutParams?.bottomMargin = 32.dp
            fabLayoutParams?.rightMargin = DisplayUtils.dpToPx(16f).toInt()
            fabLayoutParams?.leftMargin = DisplayUtils.dpToPx(16f).toInt()
            fabLayoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            fabLayoutParams?.height = 50.dp

            fab?.layoutParams = fabLayoutParams

            fab?.setOnClickListener {
                showResultDialog(true)
            }

            val fillColor = getThemeColor(appContext, R.attr.colorPrimary)
            val gd = GradientDrawable()
            gd.setColor(fillColor)
            gd.cornerRadius = 25f.dp
            fab?.background = gd

            fab?.visibility = View.VISIBLE
        }
    }

    /**
     * Once permission arrives, enables location and fits the camera again; a denial leaves the map
     * unchanged.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        enampleMyLocation()
        zoomToBounds()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity
            ?: return
    }

    /**
     * Unregisters the update callback before the view goes away, since the callback uses the
     * context and the parent fragment.
     */
    override fun onDestroyView() {
        if (mapBoxMap?.locationComponent?.isLocationComponentActivated == true) {
            mapBoxMap?.locationComponent?.locationEngine?.removeLocationUpdates(locationUpdatesCallback)
        }
        super.onDestroyView()
    }

    /**
     * Takes no arguments; the survey comes from the parent fragment's view model.
     */
    companion object {
        fun newInstance(

        ): Survey2GeolocationMapFragment {
            return Survey2GeolocationMapFragment()
        }
    }
    
}
