/*
 * Shows a map section whose URL query supplies a style URL and a list of GeoJSON source URLs.
 * Tapping the map queries the rendered features that carry an etguid property and opens a detail
 * view for one match or a list for several, in a bottom sheet. onActivityCreated parses the
 * arguments before super runs, and initMapbox wires the camera, style and click listeners. Each
 * style load rebuilds the marker image and re-applies layer filters. The tapped position survives
 * pauses and saved state, so the marker and sheet are restored.
 */
package cz.jalmevel.cityguide.fragment

import com.google.gson.JsonElement
import com.google.gson.JsonObject

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.createViewModelLazy

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.plugins.annotation.Symbol
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.net.ConnectivityReceiver

import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.preparator.Contact
import cz.jalmevel.cityguide.preparator.Control
import cz.jalmevel.cityguide.viewModel.CityguideViewModel
import cz.jalmevel.et_kutils.IntentUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETBitmap
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.visible

import java.util.TreeMap

import org.json.JSONObject

/**
 * Convenience: get an element or null if missing or JSON null.
 */
fun JsonObject.getOrNull(key: String): JsonElement? {
    // A missing key and an explicit JSON null both come back as null, so callers need only one
    // check; for example, {"a": null} gives null for "a".
    val e = get(key) ?: return null
    return if (e.isJsonNull) null else e
}

/** The same, as the map screens call it: getOrNull(json, key). */
@JvmName("getOrNullIn")
fun getOrNull(json: JsonObject, key: String): JsonElement? = json.getOrNull(key)

/**
 * State shared across callbacks: lastInfoLatLng holds the tap position to restore, symbolManager
 * is rebuilt on style loads, and geojsonUrlMap holds the sources parsed from the section URL.
 */
class AdvancedMapFragment : MapBoxMapFragment(){
companion object {

    const val SINGLE_CHOICE = "SINGLE_CHOICE"

    /**
     * The section is stored under "BUNDLE_KEY_SECTION", which onActivityCreated reads back. With
     * singleChoice true, a tap opens the detail of the first item even when several features
     * match.
     */
    fun newInstance(section: SectionBrief, singleChoice: Boolean = false): AdvancedMapFragment {
        val args = Bundle()
        args.putSerializable("BUNDLE_KEY_SECTION", section)
        args.putBoolean(SINGLE_CHOICE, singleChoice)
        val fragment = AdvancedMapFragment()
        fragment.arguments = args
        return fragment
    }

}
    // Draws the tap marker. A new instance is created whenever a style finishes loading and none
    // exists yet or isMapBoxMapSame returns false.
    var symbolManager: SymbolManager? = null
    var dateFilterMenuItem: MenuItem? = null
    var filterMenuItem: MenuItem? = null
    var infoMarker: Symbol? = null
    // Position of the current tap marker. It is saved under INFO_MARKER_LAT_LNG and replayed
    // through onLatLngClick after the map loads.
    var lastInfoLatLng: LatLng? = null
    override var fullControlDisabled: Boolean = false
    // Property keys read from rendered features; only features whose properties contain etguid
    // take part in a tap.
    val ET_GUID = "etguid"
    val ET_TITLE = "ettitle"
    val ET_TEXT = "ettext"
    val ET_ATTRIBUTES = "etattributes"
    val ET_WORKING_HOURS = "working_hours"
    val ET_ADDRESS = "address"
    val ET_PHONE = "phone"
    val ET_EMAIL = "email"
    val ET_WEB = "web"
    val MARKER_ICON = "markerIcon"
    val INFO_MARKER_LAT_LNG = "infoMarkerLatLng"
    val SOURCE_ID = "source-id"
    val STYLE_URL = "styleUrl"
    // GeoJSON entries from the section URL's "array" parameter, keyed by their source-id query
    // value; a repeated source-id keeps the last entry.
    val geojsonUrlMap = HashMap<String, GejsonMapData>()
    // Default style taken from the section URL's styleUrl parameter.
    var styleUrl = ""
    var section = SectionBrief()


    // The activity toolbar is configured and then hidden, and the fragment's own toolbar becomes
    // the support action bar, so the menu items from onCreateOptionsMenu appear on it. The toolbar
    // card is hidden when c.useOldMapComponent is true.
    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)

        (activity as? MainActivity)?.showToolbar(sectionColor, sectionTitle, true)

        (activity as? MainActivity)?.hideToolbar()

        view?.findViewById<AppCompatImageButton>(R.id.backButton)?.setOnClickListener {
            activity.onBackPressed()
        }
        view?.findViewById<CardView>(R.id.toolbarCardView)?.visible(!c.useOldMapComponent)
        view?.findViewById<Toolbar>(R.id.fragmentToolbar)?.title = sectionTitle.trim()
        (activity as MainActivity).setSupportActionBar(view?.findViewById<Toolbar>(R.id.fragmentToolbar))
        activity.handleBottomNavigation(false)
    }

    override fun initMapbox(first: Boolean, savedStateInstance: Bundle?) {
        // Nothing is wired without both a context and mapBoxMap. The loading indicator is shown
        // only on a fresh start, not when restoring from saved state.
        context ?: return
        mapBoxMap ?: return

        if (savedStateInstance == null) {
            showLoading()
        }

        view?.findViewById<FloatingActionButton>(R.id.changeMapButton)?.visible(false)

        // These settings are applied again when a SymbolManager is created after a style load,
        // since the instance may still be null at this point.
        symbolManager?.iconAllowOverlap = true
        symbolManager?.iconTranslate = arrayOf(-4f, 5f)
        symbolManager?.iconRotationAlignment = "viewport"
        mapBoxMap?.uiSettings?.isRotateGesturesEnabled = false
        mapBoxMap?.uiSettings?.isTiltGesturesEnabled = false
        mapBoxMap?.uiSettings?.isAttributionEnabled = true
        hideBottomInfoWindow()

        // the style filter sets the style itself when the section offers style switching
        val styleFilter8: Boolean = section.controls.any { it.type == ControlType.MAPBOX_STYLE_CHANGE.value }
        if(!styleFilter8)
        mapBoxMap?.setStyle(Style.Builder().fromUri(styleUrl), fun(_: Style) {})

        // A position restored from arguments or saved state reopens its info at once; the
        // map-loaded listener below replays it again after moving the camera.
        if (lastInfoLatLng != null) {
            onLatLngClick(lastInfoLatLng!!)
        }

        // The style filter observer first installs the dialog opener used by the toolbar item,
        // then chooses the style. With no selected values, the section's styleUrl is restored if a
        // different style is showing.
        viewModel.styleFilterTree.observe(viewLifecycleOwner) {

            it?.showFilterDialog = {
                val dialog = StyleFilterDialogAction(this)
                dialog.show(requireActivity().supportFragmentManager, dialog.toString())
            }

            val filterValues = it?.getSelectedValueForMapStyles() ?: emptyList()

            if(filterValues.isEmpty()){
                val stringUri = Uri.parse(mapBoxMap?.style?.uri.toString())
                if(stringUri.toString() != styleUrl) {
                    mapBoxMap?.setStyle(Style.Builder().fromUri(styleUrl), fun(_: Style) {})
                }

            } else {
                for(filter in filterValues) {

                    // Each selected value is parsed as a URI, and its styleUrl parameter names a
                    // style; this local shadows the field. Values without the parameter are
                    // skipped, and each remaining one is compared with the style URI at that
                    // moment before setStyle is called.
                    val styleUrl = Uri.parse(filter).getQueryParameter(STYLE_URL)
                    if(styleUrl.isNullOrEmpty()) {
                        continue
                    }

                    val stringUri = Uri.parse(mapBoxMap?.style?.uri.toString())
                    if(stringUri.toString() != styleUrl) {

                        mapBoxMap?.setStyle(Style.Builder().fromUri(styleUrl), fun(_: Style) {
                        })


                    }

                }

            }

        }

        view?.findViewById<MapView>(R.id.mapBoxMapView)?.addOnCameraDidChangeListener {
            println("XXXX zoom: " + mapBoxMap?.cameraPosition?.zoom)
            println("XXXX latitide: " + mapBoxMap?.cameraPosition?.target?.latitude + " longitude: " + mapBoxMap?.cameraPosition?.target?.longitude)
        }

        // With a restored marker, the camera moves to it at the zoom saved in onPause, or at the
        // current zoom. After 1000 ms the tap is replayed to reopen the sheet and the loading
        // indicator is hidden; the view check skips this if the view is gone by then.
        view?.findViewById<MapView>(R.id.mapBoxMapView)?.addOnDidFinishLoadingMapListener {
            if (lastInfoLatLng != null) {
                val zoomToUse = lastZoom ?: mapBoxMap?.cameraPosition?.zoom
                animateCameraToPosition(lastInfoLatLng!!, zoomToUse)
                // Cleared so that a later load uses the current zoom instead of the paused one.
                lastZoom = null
                Handler().postDelayed({
                    if (view == null) return@postDelayed
                    onLatLngClick(lastInfoLatLng!!)
                    this.hideLoading()
                }, 1000)
            } else {

                // The camera comes from the root "center" ([longitude, latitude], hence index 1 as
                // latitude) and "zoom" of the style JSON. A style lacking either keeps the current
                // camera.
                val styleJson = mapBoxMap?.style?.json
                // Example: "center": [14.42, 50.08] with "zoom": 12 puts the camera at latitude
                // 50.08, longitude 14.42, zoom 12. hideLoading is only reached when the style JSON
                // is available.
                if (styleJson != null) {
                    val properties = JSONObject(styleJson)
                    val centerArray = properties.optJSONArray("center")
                    if (centerArray != null && properties.has("zoom")) {
                        val zoom = properties.getDouble("zoom")
                        val latLng = LatLng(centerArray.getDouble(1), centerArray.getDouble(0))
                        setCameraPosition(latLng, zoom)
                    }
                    this.hideLoading()
                }
            }
        }
        // The marker image is added to every newly loaded style. The layer observer is registered
        // again, and removing the old observers first keeps a single observer across style loads.
        view?.findViewById<MapView>(R.id.mapBoxMapView)?.addOnDidFinishLoadingStyleListener {
            if (symbolManager == null || isMapBoxMapSame().not()) {
                // The new manager is tied to the current map view, map and style, and gets the
                // same icon settings as in initMapbox.
                symbolManager = SymbolManager(requireView().findViewById<MapView>(R.id.mapBoxMapView), mapBoxMap!!, mapBoxMap?.style!!)
                symbolManager?.iconAllowOverlap = true
                symbolManager?.iconTranslate = arrayOf(-4f, 5f)
                symbolManager?.iconRotationAlignment = "viewport"
            }
            mapBoxMap?.style!!.addImage(MARKER_ICON, getETBitmap(requireContext(), R.drawable.aim))


            viewModel.layerFilterTree.removeObservers(viewLifecycleOwner)
            viewModel.layerFilterTree.observe(viewLifecycleOwner) {
                it?.showFilterDialog = {
                    val dialog = LayerFilterDialogAction(this)
                    dialog.show(requireActivity().supportFragmentManager, dialog.toString())
                }

                // Each entry maps a comma-separated list of layer ids to a visibility flag and is
                // applied through showLayers.
                it?.getValuesForMapLayers()?.forEach { s ->
                    showLayers(s.key, s.value)
                }

            }
            // Called from the style-loaded listener, so the fully-loaded check in
            // addSourcesIfAllIsReady can pass.
            addSourcesIfAllIsReady()
        }

        // Camera moves remove the marker and close the info sheet, unless animationRunning is
        // true.
        mapBoxMap?.addOnCameraMoveListener {
            if (animationRunning.not()) {
                removeInfoMarker()
            }
        }
        mapBoxMap?.addOnMapClickListener {
            onLatLngClick(it)

            // Returning true reports the click as handled to the map.
            true
        }
    }

    // Does nothing until the current style is fully loaded, then calls enampleMyLocation. It is
    // open, so subclasses can extend it.
    open fun addSourcesIfAllIsReady() {
        if(mapBoxMap?.style?.isFullyLoaded != true) {
            return
        }

        enampleMyLocation()

    }

    // Example: layers "roads,labels" with show false sets visibility "none" on both; ids that
    // match no layer in the style are skipped.
    fun showLayers(layers: String, show: Boolean) {
        layers.split(",").forEach {
            val layer = mapBoxMap?.style?.getLayer(it)
            layer?.let {
                if (show.not()) layer.setProperties(PropertyFactory.visibility("none"))
                else layer.setProperties(PropertyFactory.visibility("visible"))
            }

        }
    }

    // Collects the features rendered at the tapped point into a TreeMap keyed by etguid, so the
    // items are sorted by guid. Nothing happens while animationRunning is true or when no feature
    // carries etguid.
    open fun onLatLngClick(latlng: LatLng) {
        println(animationRunning)
        if (animationRunning.not()) {
            val temp = mapBoxMap?.projection?.toScreenLocation(latlng)
            if (temp != null) {
                val features = mapBoxMap?.queryRenderedFeatures(temp)
                val list = TreeMap<String, MapBoxMapInfoFragment.MapBoxMapItem>()
                features?.forEach { feature ->
                    if (feature.properties()?.asJsonObject?.has(ET_GUID) == true) {
                        // Features that share an etguid overwrite each other, so each guid yields
                        // one item.
                        list[feature.properties()?.asJsonObject?.let { getOrNull(it, ET_GUID)?.asString} ?: ""] = MapBoxMapInfoFragment.MapBoxMapItem(
                                etguid =  feature.properties()?.asJsonObject?.let { getOrNull(it, ET_GUID)?.asString},
                                ettitle =  feature.properties()?.asJsonObject?.let { getOrNull(it, ET_TITLE)?.asString},
                                ettext = feature.properties()?.asJsonObject?.let { getOrNull(it, ET_TEXT)?.asString},
                                time = feature.properties()?.asJsonObject?.let{getOrNull(it, ET_WORKING_HOURS)?.asString},
                                address = feature.properties()?.asJsonObject?.let { getOrNull(it, ET_ADDRESS)?.asString},
                                phone = feature.properties()?.asJsonObject?.let { getOrNull(it, ET_PHONE)?.asString},
                                email = feature.properties()?.asJsonObject?.let{getOrNull(it, ET_EMAIL)?.asString},
                                web = feature.properties()?.asJsonObject?.let  {getOrNull(it, ET_WEB)?.asString},
                                attributes = feature.properties()?.asJsonObject?.let  { getOrNull(it, ET_ATTRIBUTES)?.asString }
                        )
                    }
                }

                if (list.isNotEmpty()) {
                    // The marker is placed and the camera centered on the tap before the sheet
                    // opens.
                    addInfoMarker(latLng = latlng, showBigInfo = list.size > 1)
                    // One match, or singleChoice, shows a DetailFragment for the smallest-keyed
                    // item; several matches show MapBoxMapInfoFragment with all of them.
                    val fragment = if (arguments?.getBoolean(SINGLE_CHOICE) == true || list.size == 1) {

                        val item = list.values.first().let {
                            val ip = ItemFull()
                            ip.guid = 0
                            ip.title = it.ettitle
                            ip.text = it.ettext
                            ip.time = it.time
                            ip.place = it.address

                            // The etattributes property holds a JSON array string. Gson parses it
                            // into maps whose numbers are Doubles, which is why attribute_type
                            // goes through Double before toInt. A missing string yields null and
                            // so no attributes.
                            val attributes = Gson().fromJson(it.attributes, List::class.java)
                            val attributesList = arrayListOf<Attribute>()
                            attributes?.forEach {
                                val temp = it as LinkedTreeMap<String, Any>
                                val attribute = Attribute(
                                    0L,
                                    null,
                                    null,
                                    null,
                                    temp["text"] as? String,
                                    null,
                                    null,
                                    (temp["attribute_type"] as? Double)?.toInt(),
                                    temp["value"] as? String,
                                    temp["url"] as? String
                                )

                                attributesList.add(attribute)
                            }

                            // With showRationgOnDetail set, a RATING attribute and an
                            // ET_GUID_STRING attribute carrying the etguid are appended after the
                            // feature's own attributes.
                            if(c.showRationgOnDetail) {
                                val rating = Attribute(0L, null, null, null, null, null, null, AttributeType.RATING.value, null, null)
                                val etguid = Attribute(0L, null, null, null, null, null, null, AttributeType.ET_GUID_STRING.value, it.etguid, null)

                                attributesList.add(rating)
                                attributesList.add(etguid)
                            }
                            // The email becomes a type 2 contact, each comma-separated phone
                            // number its own type 1 contact, and the web a type 3 contact; for
                            // example, phone "123,456" gives two contacts.
                            val contacsList = arrayListOf<Contact>()
                            it.email?.let {
                                val contact = Contact(-1L, 2, it)
                                contacsList.add(contact)
                            }
                            it.phone?.let {
                                it.split(",").forEach {
                                    val contact = Contact(-1L, 1, it)
                                    contacsList.add(contact)

                                }

                            }

                            it.web?.let {
                                val contact = Contact(-1L, 3, it)
                                contacsList.add(contact)
                            }

                            ip.contacts = contacsList
                            ip.attributes = attributesList

                            // The navigation button routes to the tapped position, labeled with
                            // the item's title or an empty label.
                            requireView().findViewById<FloatingActionButton>(R.id.navigationButton).setOnClickListener {
                                IntentUtils.navigateFromHeretoB(
                                    appContext,
                                    latlng.latitude,
                                    latlng.longitude,
                                    ip.title ?: ""
                                )

                            }
                            ip


                        }

                        DetailFragment.newInstance(item, showRating = true)
                    } else {
                        // With several items, navigation still routes to the tapped point, but
                        // without a label.
                        requireView().findViewById<FloatingActionButton>(R.id.navigationButton)
                            .setOnClickListener {
                                IntentUtils.navigateFromHeretoB(
                                    appContext,
                                    latlng.latitude,
                                    latlng.longitude,
                                    ""
                                )
                            }

                        MapBoxMapInfoFragment.newInstance(ArrayList(list.values))
                    }


                    requireView().findViewById<LinearLayout>(R.id.bottomSheetFrameLayout).let { fl ->
                        fl.visible(true)
                        requireView().findViewById<FloatingActionButton>(R.id.navigationButton).visible(true)
                        val lp = fl.layoutParams
                        // The sheet is sized to the map height minus getDp(90) and forced to the
                        // collapsed state, so it opens the same way on every tap.
                        lp.height = requireView().findViewById<MapView>(R.id.mapBoxMapView).height - getDp(90)
                        fl.layoutParams = lp

                        val sheetBehavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(fl)
                        if (sheetBehavior.state != BottomSheetBehavior.STATE_COLLAPSED) {
                            sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                        }
                    }

                    // Each info view is added to the child back stack, so
                    // removeFragmentsFromBottomInfoWindow can clear them with one pop.
                    childFragmentManager.beginTransaction()
                        .replace(R.id.infoWindowFrameLayout, fragment)
                        .addToBackStack(null)
                        .commit()
                }
            }
        }
    }


    // Clears the sheet's fragments, hides the navigation button and puts the sheet in the hidden
    // state. Called during setup and whenever the marker is removed.
    fun hideBottomInfoWindow() {
        removeFragmentsFromBottomInfoWindow()
        view?.findViewById<FloatingActionButton>(R.id.navigationButton)?.visible(false)
        view?.findViewById<LinearLayout>(R.id.bottomSheetFrameLayout)?.let { frameLayout ->
            val sheetBehavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(frameLayout)
            sheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    fun removeFragmentsFromBottomInfoWindow(){
        // Pops the whole child back stack, then removes any child fragment still attached, each in
        // its own transaction.
        childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        for(fragment in childFragmentManager.fragments) {
            childFragmentManager.beginTransaction().remove(fragment).commit()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        //check internet connection
        if (ConnectivityReceiver.instance(requireContext()).isConnected) {

            super.onViewCreated(view, savedInstanceState)
        } else {

            parentFragmentManager.popBackStack()
            context?.showOkDialog(
                appContext.getString(R.string.internet_connection_error),
                appContext.getString(R.string.check_internet_connection)
            )
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Arguments are read before super, so section, styleUrl and geojsonUrlMap are set when the
        // parent's setup runs. A position from saved state overrides one from the arguments.
        if (arguments?.containsKey(INFO_MARKER_LAT_LNG) == true) {
            lastInfoLatLng = arguments?.getParcelable(INFO_MARKER_LAT_LNG)
        }
        savedInstanceState?.getParcelable<LatLng>(INFO_MARKER_LAT_LNG)?.let { lastInfoLatLng = it }

        (arguments?.getSerializable("BUNDLE_KEY_SECTION") as? SectionBrief)?.let {

            section = it

            section.url?.let { url ->
                val sectionUri = Uri.parse(url)
                styleUrl = sectionUri.getQueryParameter(STYLE_URL) ?: ""

                // Example: array=[a?source-id=s1,b] loses its brackets and splits on commas into
                // "a?source-id=s1" and "b"; the second entry is skipped because it lacks a
                // source-id.
                val geojsonArrayString = sectionUri.getQueryParameter("array")
                if(geojsonArrayString != null) {
                    val geojsonUris =
                        geojsonArrayString.replace("[", "").replace("]", "").split(",")

                    for (geojsonUrl in geojsonUris) {
                        val geojsonUri = Uri.parse(geojsonUrl)
                            val sourceId = geojsonUri.getQueryParameter(SOURCE_ID) ?: continue
                            val geojsonMapData = GejsonMapData().also {
                                it.url = geojsonUrl
                            }

                            geojsonUrlMap[sourceId] = geojsonMapData
                    }
                }
            }

            sectionTitle = section.title ?: ""
        }

        super.onActivityCreated(savedInstanceState)
        // Posts the section guid to a CityguideViewModel scoped to this fragment.
        val viewModel by createViewModelLazy(CityguideViewModel::class, FragmentViewModelStoreProducer { this })
        viewModel.sectionGuid.postValue(this.section.guid)

    }

    override fun onSaveInstanceState(outState: Bundle) {
        // A position is saved only when one exists, so a session without a tap restores no marker.
        lastInfoLatLng?.let { outState.putParcelable(INFO_MARKER_LAT_LNG, it) }
        super.onSaveInstanceState(outState)

    }

    // Keeps at most one marker: all symbols are cleared, and the position is stored for restore. A
    // MARKER_ICON symbol is then drawn there, and the camera animates to it at the current zoom.
    fun addInfoMarker(latLng: LatLng, showBigInfo: Boolean = true) {

        symbolManager?.deleteAll()
        lastInfoLatLng = null
        lastInfoLatLng = latLng

        infoMarker = symbolManager?.create(
            SymbolOptions()
                .withIconAnchor("center")
                .withIconImage(MARKER_ICON)
                .withLatLng(lastInfoLatLng)
        )
        val zoomToUse = mapBoxMap?.cameraPosition?.zoom
        animateCameraToPosition(latLng, zoomToUse)

    }

    override fun onPause() {
        super.onPause()
        // The zoom saved here is used by the map-loaded listener when the marker is restored.
        lastZoom = mapBoxMap?.cameraPosition?.zoom
    }


    // Open for subclasses; clears every symbol as well as the info sheet.
    open fun removeInfoMarker() {
        symbolManager?.deleteAll()
        hideBottomInfoWindow()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The menu items are built from the section's controls each time the menu is created.
        handleControlsToolbar(section.controls)
    }

    // Only the first control of each type counts: the style-change control gets the date filter
    // item, and the layer-filter control gets the filter item. Their clicks call showFilterDialog,
    // which the observers in initMapbox set, so a click before the first observed value does
    // nothing.
    private fun handleControlsToolbar(controls: List<Control>) {

        controls.firstOrNull { it.type == ControlType.MAPBOX_STYLE_CHANGE.value }?.let {
            dateFilterMenuItem = createBadgedMenuItem(
                appContext.getString(R.string.date_filter),
                Icon(
                    "assets://calendar_filter", appContext.getThemeColor(
                        R.attr.toolbarMenuItemTint
                    )
                ).drawable
            ) {
                viewModel.styleFilterTree.value?.showFilterDialog?.invoke()
            }
        }

        controls.firstOrNull { it.type == ControlType.MAPBOX_LAYER_FILTER.value }?.let {
            filterMenuItem = createBadgedMenuItem(
                appContext.getString(R.string.filter),
                Icon(
                    "assets://filter",
                    appContext.getThemeColor(R.attr.toolbarMenuItemTint)
                ).drawable
            ) {
                viewModel.layerFilterTree.value?.showFilterDialog?.invoke()
            }
        }
    }

    override fun onDestroyView() {
        // Runs before super, while the view still exists.
        requireView().findViewById<FrameLayout>(R.id.infoWindowFrameLayout).removeAllViews()
        super.onDestroyView()
    }

    override fun getAccessibilityText(): String {
        // The accessibility text is formatted from the section title.
        return getString(R.string.access_map_advanced, sectionTitle)
    }


    // Holds one GeoJSON entry from the section URL; onActivityCreated fills in its url.
    inner class GejsonMapData() {
        var url: String? = null
        var geojsonData: String? = null
    }
}
