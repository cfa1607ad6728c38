package cz.jalmevel.cityguide.fragment

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import cz.jalmevel.cityguide.R
import kotlinx.android.synthetic.main.fragment_section_map.*
import pub.devrel.easypermissions.EasyPermissions

/**
 * A screen around one Mapbox map (fragment_section_map): it runs the map view with the fragment's
 * lifecycle and, once the map is there, hands it to [initMapbox]; it shows the user's position when
 * the location permission is granted.
 */
abstract class MapBoxMapFragment : BaseDynamicWidgetFragmentV2(), EasyPermissions.PermissionCallbacks {

    companion object {
        const val RC_LOCATION = 1201
    }

    open var fullControlDisabled: Boolean = true
    var mapBoxMap: MapboxMap? = null
    private var mapInitialized = false

    /** The zoom to come back to (a screen keeps it while it is away). */
    var lastZoom: Double? = null

    /** True while a camera animation of [animateCameraToPosition] runs. */
    var animationRunning: Boolean = false

    private var lastMapAndStyle: Pair<MapboxMap?, Style?>? = null

    /** Called with the map ready; [first] is true the first time this screen sets the map up. */
    abstract fun initMapbox(first: Boolean, savedStateInstance: Bundle?)

    open fun getAccessibilityText(): String = sectionTitle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_section_map, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.contentDescription = getAccessibilityText()
        mapBoxMapView.onCreate(savedInstanceState)
        mapBoxMapView.getMapAsync { map ->
            mapBoxMap = map
            val first = !mapInitialized
            mapInitialized = true
            initMapbox(first, savedInstanceState)
        }
    }

    override fun onStart() {
        super.onStart()
        mapBoxMapView?.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapBoxMapView?.onResume()
    }

    override fun onPause() {
        mapBoxMapView?.onPause()
        super.onPause()
    }

    override fun onStop() {
        mapBoxMapView?.onStop()
        super.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapBoxMapView?.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapBoxMapView?.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        mapBoxMapView?.onDestroy()
        mapBoxMap = null
        super.onDestroyView()
    }

    /** Shows the user's position, asking for the permission first when it is not granted. */
    fun enampleMyLocation() {
        val ctx = context ?: return
        if (EasyPermissions.hasPermissions(ctx, Manifest.permission.ACCESS_FINE_LOCATION)) {
            mapBoxMap?.style?.let { enableLocationComponent(it) }
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.location), RC_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    fun enableLocationComponent(style: Style) {
        val ctx = context ?: return
        if (!EasyPermissions.hasPermissions(ctx, Manifest.permission.ACCESS_FINE_LOCATION)) return
        mapBoxMap?.locationComponent?.apply {
            activateLocationComponent(LocationComponentActivationOptions.builder(ctx, style).build())
            isLocationComponentEnabled = true
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        enampleMyLocation()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

    fun Feature.convertToLatLng(): LatLng = (geometry() as Point).let { LatLng(it.latitude(), it.longitude()) }

    /** Moves the camera smoothly onto the feature, at [zoom] when given. */
    fun animateCameraToSelection(feature: Feature, zoom: Double?) = animateCameraToPosition(feature.convertToLatLng(), zoom)

    fun animateCameraToPosition(latLng: LatLng, zoom: Double?) {
        val map = mapBoxMap ?: return
        animationRunning = true
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition(latLng, zoom)), object : MapboxMap.CancelableCallback {
            override fun onCancel() {
                animationRunning = false
            }

            override fun onFinish() {
                animationRunning = false
            }
        })
    }

    /**
     * False when the map or its style is another one than at the last call (the first call, a new
     * view's map, a style switch): what was made for the old style, such as a SymbolManager, is
     * then to be made again.
     */
    fun isMapBoxMapSame(): Boolean {
        val now = mapBoxMap to mapBoxMap?.style
        return (now == lastMapAndStyle).also { lastMapAndStyle = now }
    }

    fun setCameraPosition(latLng: LatLng, zoom: Double?) {
        mapBoxMap?.cameraPosition = cameraPosition(latLng, zoom)
    }

    private fun cameraPosition(latLng: LatLng, zoom: Double?) =
        CameraPosition.Builder().target(latLng).apply { zoom?.let { zoom(it) } }.build()

    /** Draws a laid-out marker view into a bitmap for the map's images. */
    object SymbolGenerator {
        fun generate(view: View): Bitmap {
            val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            view.measure(spec, spec)
            val width = view.measuredWidth.coerceAtLeast(1)
            val height = view.measuredHeight.coerceAtLeast(1)
            view.layout(0, 0, width, height)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            return bitmap
        }
    }
}
