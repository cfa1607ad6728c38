/*
 * Shows tickets from TicketProfiListViewModel as markers on a Mapbox map, with a bottom sheet
 * holding the detail of the selected ticket. Data flows from the view model's filteredTickets into
 * refreshSymbolSources, which builds GeoJSON features keyed by PROPERTY_GUID and pushes them into
 * one GeoJsonSource drawn by one SymbolLayer. Selection lives in two places, selectedFeatureGuid
 * and the PROPERTY_SELECTED flag on each feature, and setSelected, deselectAll and the click
 * handler keep them in step before pushing the collection again. Sources, layers and the click
 * listener are rebuilt after every style load, because a style switch discards them, while view
 * model observers are registered only on the first load.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.Property
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource

import cz.jalmevel.cityguide.C
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.config.EtMapboxStyle
import cz.jalmevel.cityguide.utils.EtAnimator
import cz.jalmevel.cityguide.utils.MapUtils
import cz.jalmevel.cityguide.viewModel.TicketProfiListViewModel
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.navigateFromHeretoB
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.tickets.Ticket

/**
 * Implements refresIconDelegate through startAnimation and stopAnimation, which drive the animated
 * refresh icon that onCreateOptionsMenu puts in the toolbar.
 */
class TicketProfiMapFragment : MapBoxMapFragment(),refresIconDelegate {

    companion object {
        fun newInstance() = TicketProfiMapFragment()
    }


    override var fullControlDisabled: Boolean = false
    /**
     * When non-null, these points are added to the camera bounds in zoomToBounds, but they only
     * matter when two or more markers already force the bounds branch.
     */
    var listLngLatPath : ArrayList<LatLng>? = null

    var filterItem : MenuItem? = null

    /**
     * Ticket id of the current selection as a string; it is set from the PROPERTY_GUID number's
     * toString and compared against Ticket.id, and it is null when nothing is selected.
     */
    private var selectedFeatureGuid : String? = null

    /**
     * Becomes true once the first finished style load has registered the view model observers, so
     * later style loads only refill the source and do not observe again.
     */
    var zoomed: Boolean = false

    override var sectionTitle: String = "Ticketing profi"

    // Views of the fragment layout
    private val infoWindowFrameLayout: FrameLayout
        get() = requireView().findViewById(R.id.infoWindowFrameLayout)
    /**
     * Every view getter calls requireView, so using one before the view exists or after
     * onDestroyView throws.
     */
    private val bottomSheetFrameLayout: LinearLayout
        get() = requireView().findViewById(R.id.bottomSheetFrameLayout)
    private val navigationButton: FloatingActionButton
        get() = requireView().findViewById(R.id.navigationButton)
    private val changeMapButton: FloatingActionButton
        get() = requireView().findViewById(R.id.changeMapButton)
    private val mapBoxMapView: MapView
        get() = requireView().findViewById(R.id.mapBoxMapView)
    private val backButton: AppCompatImageButton
        get() = requireView().findViewById(R.id.backButton)
    private val toolbarCardView: CardView
        get() = requireView().findViewById(R.id.toolbarCardView)
    private val fragmentToolbar: Toolbar
        get() = requireView().findViewById(R.id.fragmentToolbar)


    /**
     * Scoped to this fragment, so the view model and its filters survive view recreation but not
     * removal of the fragment.
     */
    val ticketsViewModel by lazy { ViewModelProvider(this).get(TicketProfiListViewModel::class.java) }
    val animator = EtAnimator(R.drawable.icon_refresh_anim_2)
    override fun startAnimation() {
        animator.startRefreshAnimation()
    }

    override fun stopAnimation() {
        animator.stopRefreshAnimation()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Asks the view model to load tickets as soon as the fragment is created, before any map
        // or style is ready.
        ticketsViewModel.reload.postValue(true)
    }

    override fun onPause() {
        super.onPause()
        // Saved so that initMapbox can restore the selected marker at the same zoom when the view
        // comes back.
        lastZoom = mapBoxMap?.cameraPosition?.zoom
    }

    override fun initMapbox(first:Boolean,savedStateInstance: Bundle?) {

        // On a repeat call the feature collections may still hold data from before, so the camera,
        // the markers and the selection are restored first.
        if(!first) {

            zoomToBounds()

            refreshSymbolSources(true)


            getSelectedFeature()?.let { setSelected(it,false,lastZoom) }
        }


        if (context != null && mapBoxMap != null) {
            mapBoxMap?.getStyle {
                enampleMyLocation()
            }
            mapBoxMap?.uiSettings?.isRotateGesturesEnabled = false
            mapBoxMap?.uiSettings?.isAttributionEnabled = false
            mapBoxMap?.uiSettings?.isLogoEnabled = false
            hideBottomInfoWindow()
            val sheetBehavior =
                BottomSheetBehavior.from<LinearLayout>(bottomSheetFrameLayout)
            sheetBehavior.addBottomSheetCallback(object :
                BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Hiding the sheet, by swipe or by hideBottomInfoWindow, clears the selection
                    // and pushes the collection again so the enlarged marker shrinks back.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        deselectAll()
                        navigationButton.visible(false)
                        refreshSymbolSources(false)
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {

                }
            })
            // Starts navigation only when the selected ticket has both latitude and longitude;
            // otherwise the click does nothing.
            navigationButton.setOnClickListener {
                getSelectedItem()?.let {
                    it.latitude?.let {lat ->
                        it.longitude?.let {lon ->
                            navigateFromHeretoB(requireActivity(), lat, lon, sectionTitle)
                        } }}}

            changeMapButton.apply {

                // Stays disabled until a style finishes loading, so a switch cannot begin while
                // sources and layers are still being set up.
                isEnabled = false
                visible(true)
                setOnClickListener {
                    var actualPos = -1
                    val actualStyleUri = mapBoxMap?.style?.uri
                    // Finds the index of the current style by matching either its style or its uri
                    // against the loaded style's uri; if nothing matches, no switch happens.
                    C.mapboxStylesToSwitch.forEachIndexed { i, mapStyle -> if (mapStyle.style == actualStyleUri || actualStyleUri == mapStyle.uri) { actualPos = i } }
                    if (actualPos > -1) {
                        // Moves to the next style and wraps around: with three styles and the
                        // current one at index 2, 3 % 3 picks index 0.
                        actualPos++
                        C.mapboxStylesToSwitch[actualPos % C.mapboxStylesToSwitch.size].let {
                            it.uri?.let { mapBoxMap?.setStyle(Style.Builder().fromUri(it)) }
                            it.style?.let { mapBoxMap?.setStyle(it) }
                        }
                    }
                    // Disabled again until the new style reports it has finished loading.
                    isEnabled = false
                }
            }



            mapBoxMapView?.addOnDidFailLoadingMapListener {
                println("xxxxx addOnDidFailLoadingMapListener")
            }

            // Runs after every style load, including each switch, so sources, layers and the click
            // listener are added to the new style here.
            mapBoxMapView?.addOnDidFinishLoadingStyleListener {

                setupSymbolSources()
                setUpSymbolLayers()
                setupClickListeners()

                if(!zoomed){

                    ticketsViewModel.categories.observe(viewLifecycleOwner ) { }
                    // Observers are tied to the parent fragment when there is one, otherwise to
                    // this fragment.
                    ticketsViewModel.loading?.observe(parentFragment ?: this, Observer {
                        if(it){
                            startAnimation()
                        }else{
                            stopAnimation()
                        }
                    })
                    ticketsViewModel.filteredTickets?.observe(parentFragment ?: this, { stat ->

                        var anyUpdate = false
                        // Any entry in shouldZoomeMap that is true means the camera should be
                        // fitted to the new data.
                        ticketsViewModel.shouldZoomeMap.forEach {entry -> if(entry.value){ anyUpdate = true }}


                        if(anyUpdate && !stat.isNullOrEmpty()){
                            logic()
                            // Clears every flag so later list updates only redraw markers and
                            // leave the camera alone.
                            ticketsViewModel.shouldZoomeMap.forEach {entry -> ticketsViewModel.shouldZoomeMap[entry.key] = false}
                        }else{
                            // Redraws markers without moving the camera, and hides the loading
                            // state once ticketsRes holds data.
                            refreshSymbolSources(true)
                            ticketsViewModel.ticketsRes.value?.data?.let {

                                hideLoading()
                            }
                        }
                    })
                    zoomed = true
                }else{
                    // The observers already exist, so only the new style's empty source needs
                    // refilling from the current tickets.
                    refreshSymbolSources(true)
                }
                // Style setup is done, so switching styles is allowed again.
                changeMapButton.isEnabled = true
            }


        (C.mapboxStylesToSwitch.firstOrNull() ?: EtMapboxStyle.street).also {
            // The first configured style is loaded, falling back to EtMapboxStyle.street when the
            // list is empty; a uri wins over a style when both are set.
            val uri = it.uri
            val style = it.style
            if (uri != null) {
                mapBoxMap?.setStyle(Style.Builder().fromUri(uri))
            } else if (style != null) {
                mapBoxMap?.setStyle(style)
            }
        }

        }
    }

    /**
     * Triggers the same reload as onCreate; used by the refresh menu item.
     */
    fun refreshRefreshableData(){
        ticketsViewModel.reload.postValue(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)



        // The filter icon's look follows isFilterChecked, so the observer below swaps it between
        // outline and filled forms.
        val filterMenu = createMenuItem(
            appContext.getString(R.string.filter),
            Icon("assets://filter_ticket",appContext.getThemeColor(R.attr.toolbarMenuItemTint)).drawable ,
            action = {
                showFilterDialog()
            }
        )
        // Earlier observers are removed first so that recreating the menu does not stack observers
        // on the same LiveData.
        ticketsViewModel.isFilterChecked.removeObservers(this)
        ticketsViewModel.isFilterChecked.observe( this) {
            if(!it){
                filterMenu?.setIcon(R.drawable.filter_outline)
            }else{
                filterMenu?.setIcon(R.drawable.icon_filter_ticket_00)
            }
        }

        // The refresh item is only added when the animator provides a drawable.
        if(animator.refreshDrawable != null){
            createMenuItem(appContext.getString(R.string.refresh),animator.refreshDrawable){
                refreshRefreshableData()
            }
        }

    }
    private fun showFilterDialog(){

        var ft: FragmentTransaction = childFragmentManager.beginTransaction()
        val prev = childFragmentManager.findFragmentByTag("dialog_ticket_profi_filter")
        // A dialog already shown under this tag means the filter is open, so a second one is not
        // created.
        if (prev != null) {
            return
        }
        val newFragment = TicketProfiFilterDialogFragment.newInstance()
        newFragment.show(ft,"dialog_ticket_profi_filter")
        // Runs the show transaction at once so the dialog and its window exist before their layout
        // is changed.
        childFragmentManager.executePendingTransactions()
        val lp = WindowManager.LayoutParams()
        newFragment.dialog?.window?.run {
            lp.copyFrom(attributes)
            // The dialog takes 60% of the screen width, for example 648 px on a 1080 px wide
            // screen.
            lp.width = (0.6 * (resources.displayMetrics.widthPixels)).toInt()
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            newFragment.dialog?.window?.attributes = lp
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)

        (activity as? MainActivity)?.showToolbar(
            sectionColor,
            sectionTitle,
            true
        )
        (activity as? MainActivity)?.hideToolbar()
        backButton.setOnClickListener { activity.apply {onBackPressed() } }
        toolbarCardView.visible(true)
        // The activity is later cast to MainActivity without a check, so this fragment must be
        // hosted by a MainActivity, and its own toolbar then replaces the activity's.
        requireView().apply {
            fragmentToolbar.setTitle(sectionTitle.trim())
        }
        (activity as MainActivity).setSupportActionBar(fragmentToolbar)

        activity.handleBottomNavigation(false)
    }


    /**
     * Queries each layer at the tapped point and selects the topmost feature found; if several
     * layers are hit, the last one handled wins.
     */
    private fun handleClickIcon(screenPoint: PointF) {
        var cnt = 0
        featureCollections.forEach {entry ->
            mapBoxMap?.queryRenderedFeatures(screenPoint, entry.key + "_LAYER_ID")?.takeIf { it.isNotEmpty() }?.let {features ->
                setSelected(features[0])
                cnt++
            }
        }

        // A tap on empty map clears the selection, closes the sheet and redraws markers at normal
        // size.
        if(cnt == 0){
            deselectAll()
            hideBottomInfoWindow()
            refreshSymbolSources(false)
        }
    }

    fun logic() {
        refreshSymbolSources(true)
        zoomToBounds()
    }

    private var mapClickListener: MapboxMap.OnMapClickListener? = null

    fun setupClickListeners() {
        mapBoxMap?.let { map ->
            mapClickListener?.let { map.removeOnMapClickListener(it) }
            // The previous listener is removed first because this runs on every style load, and
            // listeners would otherwise pile up and handle each tap repeatedly.
            val listener = MapboxMap.OnMapClickListener { point ->
                val screenPoint = map.projection.toScreenLocation(point)
                handleClickIcon(screenPoint)
                // Returning true consumes the click so that other map click listeners do not get
                // it.
                return@OnMapClickListener true
            }
            mapClickListener = listener
            map.addOnMapClickListener(listener)
        }
    }

    private fun setUpSymbolLayers() {
        addSymbolLayer(SYMBOL_BASIC_LAYER)
    }

    fun addSymbolLayer(layerName : String) {

        // The layer is added only once per style; its icon name is the MAP_MARKER_ prefix plus the
        // feature's PROPERTY_GUID, matching the images that createBasicFeature registers.
        if (mapBoxMap?.style?.getLayer(layerName + "_LAYER_ID") == null) {
            val symbolContainerLayer =
                SymbolLayer(layerName + "_LAYER_ID",
                    layerName + "_SOURCE_ID"
                )
            // A feature whose PROPERTY_SELECTED reads as the string "true" is drawn at 1.5 times
            // size; any other value, or a missing one, gives 1.0.
            symbolContainerLayer.withProperties(
                PropertyFactory.iconImage(
                    Expression.concat(
                        Expression.literal("MAP_MARKER_" + layerName + "_"),
                        Expression.get(
                            PROPERTY_GUID
                        )
                    )
                ),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconAnchor(Property.ICON_ANCHOR_BOTTOM),
                PropertyFactory.iconSize(
                    Expression.match(
                        Expression.toString(Expression.get(PROPERTY_SELECTED)),
                        Expression.literal(1.0f),
                        Expression.stop("true", 1.5f)
                    )
                )
            )
            mapBoxMap?.style?.addLayer(symbolContainerLayer)
        }
    }

    val SYMBOL_BASIC_LAYER = "SYMBOL_BASIC"

    fun setupSymbolSources() {
        addFeatureCollectionToSource(SYMBOL_BASIC_LAYER)
    }

    fun addFeatureCollectionToSource(layerName: String) {
        // Always resets the stored collection to empty, while the source is added only when the
        // current style lacks it, so a new style starts with an empty source.
        val basicFeatureCollection = FeatureCollection.fromFeatures(arrayListOf())
        featureCollections[layerName] = basicFeatureCollection

        val featureSource = GeoJsonSource(
            layerName + "_SOURCE_ID", basicFeatureCollection
        )
        if (mapBoxMap?.style?.getSource(layerName + "_SOURCE_ID") == null) {
            mapBoxMap?.style?.addSource(featureSource)
        }
    }

    private val featureCollections = hashMapOf<String, FeatureCollection>()

    /**
     * Linear search of the filtered tickets; returns null when nothing is selected or the selected
     * ticket has been filtered out.
     */
    fun getSelectedItem(): Ticket? {
        ticketsViewModel.filteredTickets?.value?.forEach {
            if(selectedFeatureGuid == it.id){
                return it
            }
        }
        return null
    }

    /**
     * Camera target when there are no markers; it starts at the configured default location and
     * refreshSymbolSources moves it to the last ticket with coordinates.
     */
    var lastMarker : LatLng = LatLng().apply {
        latitude = RC.general.defaultLocation.lat
        longitude = RC.general.defaultLocation.lon
    }

    fun zoomToBounds() {

        // Builds bounds from every point feature, and the three branches below depend on how many
        // points were counted.
        val zoomBox = LatLngBounds.Builder()
        var onlyOneFeature: Feature? = null

        var cnt = 0
        featureCollections.entries.forEach {
            it.value.features()?.forEach { feature ->
                val pt = feature?.geometry() as? Point
                pt?.coordinates()?.let {
                    zoomBox.include(LatLng(it[1], it[0]))
                    cnt++
                    onlyOneFeature = feature
                }
            }
        }
        listLngLatPath?.let { zoomBox.includes(it) }
        // Two or more markers: the camera fits them all with 100 px padding, and loading is hidden
        // when the move finishes or is cancelled.
        if (cnt > 1) {
            mapBoxMap?.moveCamera(
                CameraUpdateFactory.newLatLngBounds(
                    zoomBox.build(), 100
                ),
                object : MapboxMap.CancelableCallback {
                    override fun onFinish() {
                        hideLoading()
                    }

                    override fun onCancel() {
                        hideLoading()
                    }
                })
        }
        else if (cnt == 1) {

            onlyOneFeature?.let {
                // With one marker the zoom is fixed at 13 and the marker is selected without
                // animation, which opens its detail sheet.
                mapBoxMap?.setCameraPosition(CameraPosition.Builder().zoom(13.0).build())
                hideLoading()
                setSelected(it,false)
            }
        }else{
            // With no markers the camera centres on lastMarker at zoom 13.
            mapBoxMap?.moveCamera(
                CameraUpdateFactory.newLatLngZoom(lastMarker, 13.0),
                object : MapboxMap.CancelableCallback {
                    override fun onFinish() {
                        hideLoading()
                    }
                    override fun onCancel() {
                        hideLoading()
                    }
                })
        }
    }

    /**
     * Once location permission is granted, location display is switched on and the camera is
     * fitted again.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        enampleMyLocation()
        zoomToBounds()
    }

    /**
     * Order matters: deselectAll clears the previous selection before selectFeature marks the new
     * one, and the collection is pushed last so the size change is drawn.
     */
    private fun setSelected(feature: Feature,withAnimation : Boolean = true,zoom: Double? = null){
        deselectAll()
        showBottomInfoWindow(feature)
        selectFeature(feature)
        if(withAnimation) {
            animateCameraToSelection(feature,zoom ?: mapBoxMap?.cameraPosition?.zoom)
        }else{
            setCameraPosition(feature.convertToLatLng(),zoom ?: mapBoxMap?.cameraPosition?.zoom)
        }
        refreshSymbolSources(false)
    }

    private val PROPERTY_SELECTED = "PROPERTY_SELECTED"
    internal val PROPERTY_GUID = "PROPERTY_GUID"

    private fun selectFeature(feature: Feature) {
        for (entry in featureCollections.entries) {
            entry.value.features()?.forEach {
                if (it.getProperty(PROPERTY_GUID) == feature.getProperty(PROPERTY_GUID)) {
                    it.properties()?.addProperty(PROPERTY_SELECTED, true)
                    // Features are marked by editing their JSON properties in place, so the change
                    // shows only after the collection is pushed to the source.
                    selectedFeatureGuid = it.getNumberProperty(PROPERTY_GUID).toString()
                }
            }
        }
    }

    fun getSelectedFeature(): Feature? {

        for(collection in featureCollections.values){

            for(feature in collection.features() ?: continue){

                // Matches on the same number-to-string form that selectFeature stores, so a
                // selection survives a rebuild of the collection.
                if (selectedFeatureGuid == feature.getNumberProperty(PROPERTY_GUID).toString()) {
                    return feature
                }
            }
        }
        return null
    }

    private fun refreshSymbolSources(newData : Boolean = false) {

        var basicContainer = arrayListOf<Feature>()

        // Only with newData are features rebuilt from the tickets; without it, the stored
        // collection with its current selection flags is simply pushed again.
        if(newData) {

            ticketsViewModel.filteredTickets?.value?.forEach { ticket ->
                val feature = createBasicFeature(ticket)
                feature?.let {
                    if (selectedFeatureGuid == ticket.id) {
                        setSelectedForRefreshData(it)
                    }
                    basicContainer.add(it)
                }
                // Each ticket with coordinates overwrites lastMarker, so it ends at the last such
                // ticket in list order.
                lets(ticket.longitude, ticket.latitude) { lng, lat ->
                    lastMarker = LatLng( lat,lng)
                }
            }
        }
        val featureBasicSource = mapBoxMap?.style?.getSource(SYMBOL_BASIC_LAYER + "_SOURCE_ID") as? GeoJsonSource
        if (featureBasicSource != null && featureCollections[SYMBOL_BASIC_LAYER] != null) {
            // The stored collection is replaced only when there is a ticket list; otherwise the
            // old features stay.
            if(newData && ticketsViewModel.filteredTickets?.value != null)
                featureCollections[SYMBOL_BASIC_LAYER] = FeatureCollection.fromFeatures(basicContainer)

            featureBasicSource.setGeoJson(featureCollections[SYMBOL_BASIC_LAYER])
        }
    }

    /**
     * Keeps the selection across a data refresh by marking the rebuilt feature and reopening its
     * detail with the new ticket object.
     */
    private fun setSelectedForRefreshData(feature: Feature) {
        feature.addBooleanProperty(PROPERTY_SELECTED, true)
        showBottomInfoWindow(feature)
    }

    fun showBottomInfoWindow(feature: Feature) {

        // The ticket is found by comparing its id with the feature's PROPERTY_GUID number turned
        // into a string.
        val guid = feature.getNumberProperty(PROPERTY_GUID)?.toString()
        var theChosenOneFragment = ticketsViewModel.filteredTickets?.value?.firstOrNull { it.id == guid }?.let {
            TicketDetailFragment.newInstance(it, true, ticketsViewModel.categories?.value)
        }

        if (theChosenOneFragment != null) {
            bottomSheetFrameLayout.visible(true)
            navigationButton.visible(true)
            bottomSheetFrameLayout.layoutParams.apply {
                // The sheet is sized to the map height minus getDp(90), so it never covers the
                // whole map.
                height = mapBoxMapView.height - getDp(90)
                bottomSheetFrameLayout.layoutParams = this
            }
            val sheetBehavior = BottomSheetBehavior.from<LinearLayout>(bottomSheetFrameLayout)
            // A hidden sheet is opened collapsed; an open sheet keeps its state and only swaps the
            // fragment inside.
            if (sheetBehavior.state == BottomSheetBehavior.STATE_HIDDEN) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
            }
            // Each selection adds a back stack entry, so pressing back steps through earlier
            // details.
            childFragmentManager.beginTransaction().replace(R.id.infoWindowFrameLayout, theChosenOneFragment).addToBackStack(null)
                .commit()

        } else {
            bottomSheetFrameLayout.visible(false)
            navigationButton.visible(false)
            // With no matching ticket, the sheet, the navigation button and any detail fragment
            // are removed.
            removeFragmentsFromBottomInfoWindow()
        }
    }

    fun removeFragmentsFromBottomInfoWindow(){
        // Removes every child fragment, which includes an open filter dialog as well as the detail
        // fragment, each in its own transaction.
        childFragmentManager.fragments.forEach {
            childFragmentManager.beginTransaction().remove(it).commit()
        }
    }

    /**
     * Returns null when the ticket has no coordinates, but its marker image is still added to the
     * style.
     */
    fun createBasicFeature(item: Ticket): Feature? {

        val properties = JsonObject()
        var feature: Feature? = null

        lets(item.longitude, item.latitude) { lng, lat ->
            properties.addProperty(PROPERTY_GUID, item.id)
            feature = Feature.fromGeometry(
                Point.fromLngLat(lng, lat),
                properties
            )
        }

        // The image name is the layer's marker prefix plus the ticket id, which is what the
        // layer's iconImage expression builds from PROPERTY_GUID.
        getBasicMarkerBitmap(item)?.let {
            mapBoxMap?.style?.addImage(getMapMarkerPrefixForLayer(SYMBOL_BASIC_LAYER) + item.id, it)
        }

        return feature
    }

    /**
     * These names must stay equal to the literal suffixes and prefix used elsewhere in this class,
     * or layers, sources and images no longer match.
     */
    fun getSourceIdForLayer(layerName: String): String {
        return layerName + "_SOURCE_ID"
    }

    fun getLayerIdForLayer(layerName: String): String {
        return layerName + "_LAYER_ID"
    }

    fun getMapMarkerPrefixForLayer(layerName: String): String {
        return "MAP_MARKER_" + layerName + "_"
    }

    val cashedMarkers = hashMapOf<String, Bitmap>()

    private fun getBasicMarkerBitmap(item: Ticket): Bitmap? {

        // Returns null when the fragment is not attached to an activity, in which case no marker
        // image is added.
        return activity?.let {
            appContext.getThemeColor(R.attr.colorPrimary)
            MapUtils.getBasicMarkerBitmap(it, item, item.ticketStatus()?.geIcon(),item.ticketStatus()?.color)
        }
    }


    /**
     * Only clears state; callers must push the collection again, through refreshSymbolSources, for
     * the markers to shrink.
     */
    private fun deselectAll() {
        selectedFeatureGuid = null
        for (entry in featureCollections.entries) {
            entry.value.features()?.forEach {
                it.properties()?.addProperty(PROPERTY_SELECTED, false)
            }
        }
    }

    fun hideBottomInfoWindow() {

        removeFragmentsFromBottomInfoWindow()

        navigationButton.visible(false)

        val sheetBehavior =
            BottomSheetBehavior.from<LinearLayout>(bottomSheetFrameLayout)
        // Setting the state to hidden also fires the sheet callback, which deselects and redraws
        // the markers.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
    }

    override fun onDestroyView() {
        // Detail views are cleared from the frame before the base class tears the view down.
        infoWindowFrameLayout.removeAllViews()
        super.onDestroyView()
    }

}
