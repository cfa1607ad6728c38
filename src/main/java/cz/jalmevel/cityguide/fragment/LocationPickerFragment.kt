/*
 * Lets the user choose a map coordinate, either by dragging a marker or by centering the map under
 * a fixed pin overlay; C.useLocationPicketStaticPin selects the mode. newInstance stores the start
 * coordinate in the arguments, onCreate copies it into defLat/defLng, and initMapbox centers the
 * camera there and, in marker mode, places a draggable symbol. After the activity is created a
 * full-width button is added. Tapping it reads the marker position or the camera target, posts it
 * as a Location to DefectViewModel and EventViewModel scoped to the parent fragment, notifies the
 * parent if it implements ILocationPickerFragment, and goes back.
 */
package cz.jalmevel.cityguide.fragment

import android.content.Context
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
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions
import com.mapbox.mapboxsdk.style.layers.Property
import cz.jalmevel.cityguide.C
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.defects.DefectViewModel
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.events.EventViewModel
import cz.jalmevel.et_kutils.getETBitmap
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.visible

class LocationPickerFragment: MapBoxMapFragment() {

    var fab: AppCompatButton?  = null
    var symbolManager: SymbolManager? = null
    /**
     * These defaults only hold when the fragment has no arguments, since newInstance always writes
     * both keys.
     */
    var defLat = RC.general.defaultLocation.lat
    var defLng = RC.general.defaultLocation.lon

    companion object {
        fun newInstance(lat: Double?, lng: Double?) = LocationPickerFragment().apply {
            arguments = Bundle().apply {
                // Each coordinate falls back on its own, so newInstance(50.0, null) stores
                // latitude 50.0 with the default longitude.
                this.putDouble("lat", lat ?: RC.general.defaultLocation.lat)
                this.putDouble("lng", lng ?: RC.general.defaultLocation.lon)
            }
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)

        // Hides the fabLinearLayout, so the button from addFab is the only action on screen.
        view?.findViewById<LinearLayoutCompat>(R.id.fabLinearLayout)?.visible(false)

        view?.findViewById<AppCompatImageButton>(R.id.backButton)?.setOnClickListener {
            activity.onBackPressed()
        }

        // view!! throws if this runs before the fragment's view exists.
        val toolbarCardView: CardView = view!!.findViewById(R.id.toolbarCardView)
        toolbarCardView.visible(true)

        view!!.findViewById<Toolbar>(R.id.fragmentToolbar).title = sectionTitle.trim()

        (activity as MainActivity).setSupportActionBar(view!!.findViewById(R.id.fragmentToolbar))
        activity.handleBottomNavigation(false)

        val locationPickerFrameLayout: FrameLayout = view!!.findViewById(R.id.locationPickerFrameLayout)
        // The pin overlay is visible only in static-pin mode, matching the marker branch in
        // initMapbox and the click branch in addFab.
        locationPickerFrameLayout.visible(C.useLocationPicketStaticPin)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getDouble returns 0.0 for a missing key, so arguments without "lat" give latitude
        // 0.0 rather than the default.
        arguments?.let {
            defLat = it.getDouble("lat")
        }
        arguments?.let {
            defLng = it.getDouble("lng")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if(this.activity == null)
            return

        // addFab checks fab for null, so repeated calls do not add a second button.
        addFab(requireContext())
    }

    override fun initMapbox(first: Boolean, savedStateInstance: Bundle?) {
        hideLoading()

        // The style loads asynchronously and symbolManager stays null until this callback runs, so
        // in marker mode an earlier tap finds no marker and does nothing.
        mapBoxMap?.setStyle("mapbox://styles/mapbox/streets-v11") { style ->

            symbolManager = SymbolManager(requireView().findViewById(R.id.mapBoxMapView), mapBoxMap!!, style)

            val latlngDef = LatLng(defLat, defLng)
            // Zoom 15 frames the start coordinate at street level.
            mapBoxMap?.animateCamera(
                CameraUpdateFactory.newLatLngZoom(latlngDef, 15.0)
            )

            // The image must be registered under this name before the symbol below refers to it.
            style.addImage("iconToRefactor", requireContext().getETBitmap(R.drawable.ic_map_marker))
            // without the static pin overlay, a draggable marker is used for picking
            if(!C.useLocationPicketStaticPin) {
                if(this.symbolManager != null) {
                    this.symbolManager!!.create(
                        SymbolOptions()
                            .withDraggable(true)
                            .withIconImage("iconToRefactor")
                            .withLatLng(latlngDef)
                            .withIconAnchor(Property.ICON_ANCHOR_BOTTOM)
                    )
                }

                // Allowing overlap keeps the marker drawn even when it collides with other map
                // symbols.
                this.symbolManager?.iconAllowOverlap = true
                this.symbolManager?.iconRotationAlignment = Property.ICON_ROTATION_ALIGNMENT_VIEWPORT
            }

            // Rotation gestures are disabled in both picking modes.
            mapBoxMap?.uiSettings?.isRotateGesturesEnabled = false
        }

    }

    fun onPicked(position: LatLng?) {
        // Returns silently without a parent, because the view models below are scoped to it and
        // requireParentFragment would throw.
        if(this.parentFragment == null || position == null)
            return

        val pickedLocation = Location("")
        pickedLocation.latitude = position.latitude
        pickedLocation.longitude = position.longitude

        // postValue delivers on the main thread later, and both models receive the same Location
        // instance.
        ViewModelProvider(requireParentFragment()).get(DefectViewModel::class.java).position.postValue(pickedLocation)
        ViewModelProvider(requireParentFragment()).get(EventViewModel::class.java).position.postValue(pickedLocation)

        (parentFragment as? ILocationPickerFragment)?.locationPicked(position.latitude, position.longitude)
    }

    // picks the current map center, marked by the static pin
    fun onPickedStaticMid() {
        // The camera target is the map center, which the static pin overlays.
        val position = mapBoxMap?.cameraPosition?.target
        if(this.parentFragment == null || position == null)
            return

        val pickedLocation = Location("")
        pickedLocation.latitude = position.latitude
        pickedLocation.longitude = position.longitude

        ViewModelProvider(requireParentFragment()).get(DefectViewModel::class.java).position.postValue(pickedLocation)
        ViewModelProvider(requireParentFragment()).get(EventViewModel::class.java).position.postValue(pickedLocation)

        (parentFragment as? ILocationPickerFragment)?.locationPicked(position.latitude, position.longitude)
    }

    fun addFab(context: Context) {
        if (fab == null) {
            val inflater = LayoutInflater.from(context)
            fab = inflater.inflate(R.layout.layout_fab, null) as AppCompatButton
            fab?.text = "Hotovo"
            val frameLayout = view?.findViewById<CoordinatorLayout>(R.id.frameLayout)
            frameLayout?.addView(fab)
            // Layout params exist only after addView attaches the button; if the CoordinatorLayout
            // is not found they stay null and none of the settings below apply.
            val params = fab?.layoutParams as? CoordinatorLayout.LayoutParams
            params?.gravity = Gravity.BOTTOM
            params?.bottomMargin = 32.dp
            params?.rightMargin = DisplayUtils.dpToPx(16f).toInt()
            params?.leftMargin = DisplayUtils.dpToPx(16f).toInt()
            params?.width = ViewGroup.LayoutParams.MATCH_PARENT
            params?.height = 50.dp
            fab?.layoutParams = params

            fab?.setOnClickListener {
                if(C.useLocationPicketStaticPin)
                    this.onPickedStaticMid()
                else {
                    // Takes the first annotation, which is the single symbol created in
                    // initMapbox.
                    val marker = symbolManager?.annotations?.valueAt(0)
                    if (marker != null) {
                        this.onPicked(marker.latLng)
                    } else {
                        // With no marker, the picker stays open instead of going back.
                        return@setOnClickListener
                    }
                }

                // Closes the picker after the location has been handed to the parent.
                activity?.onBackPressed()
            }

            val color = appContext.getThemeColor(R.attr.colorPrimary)
            val gd = GradientDrawable()
            gd.setColor(color)
            // A radius of 25dp is half the 50dp height, which gives fully rounded ends.
            gd.cornerRadius = 25f.dp.toFloat()

            fab?.background = gd
            fab?.visibility = View.VISIBLE
        }
    }

}
