/*
 * Shows a section's items on a Mapbox map as marker symbols in basic, container, MHD, parking and
 * closure layers, plus an optional GPX track line, and opens a detail fragment in a bottom sheet
 * when a marker is tapped. onCreate copies the fragment arguments into MapViewModelNew LiveData.
 * Each time a map style finishes loading, the GeoJSON sources and layers are created, and
 * observers on the view model's filtered items rebuild features and marker images through
 * refreshSymbolSources and move the camera through zoomToBounds. featureCollections holds the same
 * collections that are pushed into the sources. Selection flips PROPERTY_SELECTED on those
 * features and pushes them again, and the layers' icon-size expression then enlarges the chosen
 * marker. While the fragment is resumed, a main-looper handler re-posts the URL arguments to the
 * view model on a repeating delay.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.net.UrlQuerySanitizer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import androidx.annotation.ColorInt
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.expressions.Expression.concat
import com.mapbox.mapboxsdk.style.expressions.Expression.get
import com.mapbox.mapboxsdk.style.expressions.Expression.literal
import com.mapbox.mapboxsdk.style.expressions.Expression.match
import com.mapbox.mapboxsdk.style.expressions.Expression.stop
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.Property
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAnchor
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconSize
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource

import cz.jalmevel.cityguide.C
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.RC_UI
import cz.jalmevel.cityguide.config.EtMapboxStyle
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.Item
import cz.jalmevel.cityguide.preparator.Option
import cz.jalmevel.cityguide.utils.Bitmaps
import cz.jalmevel.cityguide.utils.EtAnimator
import cz.jalmevel.cityguide.utils.MapUtils
import cz.jalmevel.cityguide.utils.extractAttrs
import cz.jalmevel.cityguide.viewModel.ITEMS_MHD
import cz.jalmevel.cityguide.viewModel.ITEMS_OTHER
import cz.jalmevel.cityguide.viewModel.ITEMS_PARKING
import cz.jalmevel.cityguide.viewModel.MapViewModelNew
import cz.jalmevel.et_importer.util.PreparatorUtils
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.navigateFromHeretoB
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.visible

import kotlinx.android.parcel.Parcelize
import kotlinx.android.synthetic.main.fragment_section_map.*

open class SectionMapFragment : MapBoxMapFragment(), refresIconDelegate {

    // Part of refresIconDelegate; onCreate registers this fragment as the view model's
    // refreshIconDelegate, so the view model can start and stop the refresh icon animation on
    // animator.
    override fun startAnimation() {
        animator.startRefreshAnimation()
    }

    override fun stopAnimation() {
        animator.stopRefreshAnimation()
    }

    // animator.refreshDrawable is the icon of the refresh menu item, and that item is only created
    // when it is non-null.
    val animator = EtAnimator(R.drawable.icon_refresh_anim_2)
    var filterItem: MenuItem? = null
    // Set by selectFeature and cleared by deselectAll. refreshSymbolSources compares rebuilt items
    // against it, so a selection survives a data reload that replaces every Feature object.
    private var selectedFeatureGuid: Long? = null
    // Kept so setupClickListeners, which runs on every style load, can remove the previous
    // listener first; otherwise each style switch would add one more listener and a single tap
    // would be handled several times.
    private var mapClickListener: MapboxMap.OnMapClickListener? = null
    // Kept for the same reason as mapClickListener: onCreateOptionsMenu can run repeatedly, and
    // the old filters observer must be removed before a new one is added.
    private var filtersMenuObserver: Observer<HashMap<Option, Boolean>>? = null

    override var fullControlDisabled: Boolean = false

    // Each feature stores the item guid here as a string, which is read back with
    // getNumberProperty; the same guid is appended to the marker image id that the symbol layers
    // look up.
    internal val PROPERTY_GUID = "PROPERTY_GUID"
    // Written as the string "false" when a feature is created and as a boolean later on; the
    // icon-size expression converts it to a string before matching "true".
    private val PROPERTY_SELECTED = "PROPERTY_SELECTED"

    // Each layer name derives three ids. For example, SYMBOL_MHD gives source
    // "SYMBOL_MHD_SOURCE_ID", layer "SYMBOL_MHD_LAYER_ID" and image prefix
    // "MAP_MARKER_SYMBOL_MHD_".
    val SYMBOL_BASIC_LAYER = "SYMBOL_BASIC"
    val SYMBOL_CONTAINER_LAYER = "SYMBOL_CONTAINER"
    val SYMBOL_MHD_LAYER  = "SYMBOL_MHD"
    val SYMBOL_PARKING_LAYER  = "SYMBOL_PARKING_LAYER"
    val SYMBOL_CLOSURE_LAYER  = "SYMBOL_CLOSURE_LAYER"

    val LINE_LAYER  = "LINE_LAYER"

    // Container marker bitmaps keyed by the raw MAP_CONTAINER attribute value, so items with the
    // same container list share one bitmap across refreshes.
    val cashedMarkers: HashMap<String, Bitmap> = HashMap()
    // Keyed by layer name, these are the collections last pushed into the map sources.
    // handleClickIcon uses the keys to pick the layers it queries, and zoomToBounds reads their
    // point coordinates.
    private val featureCollections: HashMap<String, FeatureCollection> = HashMap()
    // Becomes true after the first style load has registered the data observers; later style loads
    // only push the existing data into the new style.
    var zoomed = false
    // Set from the view model's gpxPath; refreshLineSources reads the GPX file from this path.
    var trackPath: String? = null
    // Rebuilt by refreshLineSources from the GPX track points; zoomToBounds adds these points to
    // the camera bounds.
    var listLngLatPath: ArrayList<LatLng>? = null

    // Decides whether parking markers show the free count or the occupied count.
    var mapType: MapType = MapType.FREE_SPACES

    fun getSourceIdForLayer(layerName: String) = layerName + "_SOURCE_ID"
    // Scoped to this fragment through ViewModelProvider(this) and created on first access.
    val mapViewModelNew: MapViewModelNew by lazy { ViewModelProvider(this).get(MapViewModelNew::class.java) }

    fun getLayerIdForLayer(layerName: String) = layerName + "_LAYER_ID"
    fun getMapMarkerPrefixForLayer(layerName: String) = "MAP_MARKER_" + layerName + "_"

    var mhdHandler: Handler? = null

    // Refreshes and then re-posts itself, so once posted it repeats every
    // C.refreshTimeOfMHDItemsMS until onPause removes it.
    private val updateMHDTask = object : Runnable {
        override fun run() {
            refreshRefreshableData()
            mhdHandler?.postDelayed(this, C.refreshTimeOfMHDItemsMS)
        }
    }

    override fun onPause() {
        // Stops the repeating refresh while the fragment is not visible.
        mhdHandler?.removeCallbacks(updateMHDTask)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Posts without delay, so returning to the fragment triggers one refresh immediately.
        mhdHandler?.post(updateMHDTask)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created here so the handler already exists when onResume first posts the task.
        mhdHandler = Handler(Looper.getMainLooper())
        try {
            this.arguments?.let {
                // Bundle.getInt returns 0 for a missing key; newInstance always stores
                // SECTION_COLOR, so the key is present when the fragment is built that way.
                it.getInt(SECTION_COLOR).let { color ->
                    this.sectionColor = color
                    this.sectionColorDark = ColorsUtils.darken(color, 12)
                }
            }

            this.arguments?.let {
                it.getParcelable<MapType>(MAP_TYPE)?.let { type ->
                    mapType = type
                }
            }

            this.arguments?.let {
                it.getString(SECTION_TITLE)?.let { title ->
                    this.sectionTitle = title
                }
            }

            this.arguments?.let {
                // Bundle.getLong returns 0 when SECTION_GUID was not stored, so the view model
                // then receives 0 as the section guid.
                it.getLong(SECTION_GUID).let {
                    // postValue delivers on the main thread later, so observers see these values
                    // only after onCreate has returned.
                    mapViewModelNew.sectionGuid.postValue(it)
                }
            }

            this.arguments?.let {
                // Checked so that itemGuids is only posted when guids were passed; otherwise the
                // LiveData keeps its earlier value.
                if (it.getLongArray(ITEM_GUIDS) != null) {
                    mapViewModelNew.itemGuids.postValue(arguments?.getLongArray(ITEM_GUIDS)?.toCollection(ArrayList()))
                }
            }

            this.arguments?.let {
                it.getString(PATH)?.let {
                    mapViewModelNew.gpxPath.postValue(it)
                }
            }

            arguments?.let {
                it.getString(MHD_URL)?.run {
                    mapViewModelNew.mhdUrl.postValue(this)
                }
            }

            arguments?.let {
                it.getString(CLOSURE_URL)?.run {
                    mapViewModelNew.closureUrl.postValue(this)
                }
            }

            arguments?.let {
                it.getString(CUSTOM_URL)?.run {
                    mapViewModelNew.customUrl.postValue(this)
                }
            }

            // Lets the view model drive startAnimation and stopAnimation.
            mapViewModelNew.refreshIconDelegate = this


        } catch (ignored: Exception) {
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.apply {
            showToolbar(
                sectionColor,
                sectionTitle,
                true
            )
        }

        (activity as? MainActivity)?.hideToolbar()

        backButton.setOnClickListener {
            activity.onBackPressed()
        }

        // The toolbar card is shown when C.useOldMapComponent is false or when an MHD URL was
        // passed.
        toolbarCardView.visible(!C.useOldMapComponent || arguments?.getString(MHD_URL) != null)
        fragmentToolbar.title = sectionTitle.trim()
        (activity as MainActivity).setSupportActionBar(fragmentToolbar)

        activity.handleBottomNavigation(false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Cleared on every menu creation.
        filterItem = null

        // The refresh item is added right away; the filters observer below clears the menu and
        // adds it again whenever filters emit.
        if (animator.refreshDrawable != null && arguments?.getBoolean(SHOW_REFRESH_BUTTON) == true) {
            createMenuItem(
                appContext.getString(R.string.refresh),
                animator.refreshDrawable
            ) {
                refreshRefreshableData()
            }
        }

        // Removes the observer from a previous menu creation so that observers do not pile up.
        filtersMenuObserver?.let { mapViewModelNew.filters?.removeObserver(it) }
        // Bound to the parent fragment's lifecycle when one exists, otherwise to this fragment's.
        mapViewModelNew.filters?.observe(parentFragment ?: this, Observer<HashMap<Option, Boolean>> { filters ->
            appContext?.apply {
                getETDrawable(R.drawable.filter_outline, getETColor(R.color.black))?.let {
                    // The menu is cleared before rebuilding, so each filters change leaves exactly
                    // the filter item (when filters exist) and the refresh item (when enabled).
                    clearMenu()

                    // An empty filter map means there is nothing to filter, so no filter item is
                    // shown.
                    if (filters.isNotEmpty()) {
                        createMenuItem(
                            appContext.getString(R.string.filter),
                            it
                        ) {
                            showFilterDialog()
                        }
                    }

                    if (animator.refreshDrawable != null && arguments?.getBoolean(SHOW_REFRESH_BUTTON) == true) {
                        createMenuItem(
                            appContext.getString(R.string.refresh),
                            animator.refreshDrawable
                        ) {
                            refreshRefreshableData()
                        }
                    }
                }
            }
        }.also { filtersMenuObserver = it })
    }

    private fun showFilterDialog() {
        val ft = childFragmentManager.beginTransaction()
        // If a dialog with this tag is already attached, the method returns, so a second tap does
        // not stack another filter dialog.
        val prev = childFragmentManager.findFragmentByTag("dialog_filter_mapboxmap")
        if (prev != null) {
            return
        }
        val sectionGuid = arguments?.run { getLong(SECTION_GUID) }

        val newFragment =
            SectionMapFilterDialogFragment()

        val lp: WindowManager.LayoutParams = WindowManager.LayoutParams()

        newFragment.show(ft, "dialog_filter_mapboxmap")
        // Runs the show transaction at once, so that newFragment.dialog and its window exist when
        // the layout params are read below.
        childFragmentManager.executePendingTransactions()

        newFragment.dialog?.apply {
            this.window?.let {
                lp.copyFrom(it.attributes)
                // The dialog takes 60% of the screen width; for example, a 1080 px wide display
                // gives 648 px.
                lp.width = (resources.displayMetrics.widthPixels * 0.6).toInt()
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            }
        }
        // The params are assigned after copying, so the dialog keeps its other window attributes
        // and changes only width and height.
        newFragment.dialog?.window?.attributes = lp
    }

    // Scans every layer collection for the feature whose guid equals selectedFeatureGuid. Returns
    // null when nothing is selected or no current feature carries that guid.
    fun getSelectedFeature(): Feature? {
        this@SectionMapFragment.featureCollections?.values?.forEach {
            it?.features()?.forEach {
                if (selectedFeatureGuid != null && it.getNumberProperty(PROPERTY_GUID).toLong() == selectedFeatureGuid) {
                    return it
                }
            }
        }
        return null
    }

    // Finds the selected item among the filtered view-model items by guid; the navigation button
    // uses it for the destination coordinates.
    fun getSelectedItem(): Item? {
        mapViewModelNew.filtredItems.value?.values?.forEach {
            it.forEach {
                if (selectedFeatureGuid != null && it.guid == selectedFeatureGuid) {
                    return it
                }
            }
        }
        return null
    }

    override fun initMapbox(first: Boolean, savedStateInstance: Bundle?) {
        // The loading overlay is shown only on a fresh start; zoomToBounds hides it once the
        // camera has been placed.
        if (savedStateInstance == null) {
            showLoading()
        }

        // When the map is not being set up for the first time, the current collections are reused:
        // the camera is re-fitted, the sources are rebuilt and the previous selection is shown
        // again.
        if (!first) {
            zoomToBounds()
            refreshSymbolSources(true)
            getSelectedFeature()?.let {
                setSelected(it)
            }
        }

        if (context != null && mapBoxMap != null) {
            mapBoxMap?.getStyle {
                this.enampleMyLocation()
            }

            mapBoxMap?.uiSettings?.isRotateGesturesEnabled = false
            mapBoxMap?.uiSettings?.isAttributionEnabled = false
            mapBoxMap?.uiSettings?.isLogoEnabled = false

            // The bottom sheet starts hidden until a marker is tapped.
            hideBottomInfoWindow()

            // Navigates to the selected item. The !! on latitude and longitude throws if the item
            // has no coordinates.
            navigationButton.setOnClickListener {
                getSelectedItem()?.let {
                    navigateFromHeretoB(
                        requireActivity(),
                        it.latitude!!.toDouble(),
                        it.longitude!!.toDouble(),
                        sectionTitle
                    )
                }
            }

            BottomSheetBehavior.from(bottomSheetFrameLayout).apply {
                // When the user swipes the sheet away, the selection is cleared and the
                // collections are pushed again so the enlarged icon shrinks back.
                addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        when (newState) {
                            BottomSheetBehavior.STATE_HIDDEN -> {
                                deselectAll()
                                navigationButton.visible(false)
                                refreshSymbolSources()
                            }
                            else -> {
                            }
                        }
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    }
                })
            }

            // Switches the map to the style following the current one
            fun createStyle(changeMapButton: FloatingActionButton) {
                // Example: with three styles and the current style matching index 2, actualPos
                // becomes (2+1)%3 = 0 and the first style is applied. If no entry matches the
                // current style, actualPos stays -1 and nothing changes.
                var actualPos = -1
                val actualStyleUri = mapBoxMap?.style?.uri
                C.mapboxStylesToSwitch.forEachIndexed { index, it ->
                    if (it.style == actualStyleUri || actualStyleUri == it.uri) {
                        actualPos = index
                    }
                }

                if (actualPos > -1) {
                    actualPos += 1
                    actualPos %= C.mapboxStylesToSwitch.size
                    C.mapboxStylesToSwitch[actualPos].apply {
                        uri?.let {
                            mapBoxMap?.setStyle(Style.Builder().fromUri(it))
                        }

                        style?.let {
                            mapBoxMap?.setStyle(it)
                        }
                    }
                }

                // Disabled until the style-loaded listener re-enables it, so no second switch can
                // start before the new style has finished loading.
                changeMapButton.isEnabled = false
            }

            // Starts disabled until the first style load enables it.
            changeMapButton.apply {
                isEnabled = false
                visible(true)
                setOnClickListener {
                    createStyle(this)
                }
            }

            mapBoxMapView.addOnDidFailLoadingMapListener {
                println("xxxxx addOnDidFailLoadingMapListener")
            }
            // Runs on every style load, including style switches, because setStyle drops the old
            // style's sources, layers and images. Sources are added before layers because each
            // layer names its source by id.
            mapBoxMapView.addOnDidFinishLoadingStyleListener {
                setupSymbolSources()
                setupLineSources()
                setupLineLayer()
                setUpSymbolLayers()
                setupClickListeners()

                mapViewModelNew.filters?.observe(
                    parentFragment ?: this@SectionMapFragment,
                    Observer { filters ->
                        println()
                    }
                )
                // Only the first style load registers the observers; later loads take the else
                // branch and push the existing data into the new style.
                if (!zoomed) {
                    // A new GPX path triggers a full rebuild of markers and the line, followed by
                    // a camera fit.
                    mapViewModelNew.gpxPath?.observe(
                        parentFragment ?: this@SectionMapFragment,
                        Observer { path ->
                            trackPath = path
                            logic()
                        }
                    )
                    // Filtered items zoom the map only while any shouldZoomeMap flag is set and
                    // the data is non-empty; otherwise the markers are just rebuilt in place
                    // without moving the camera.
                    mapViewModelNew.filtredItems?.observe(
                        parentFragment ?: this@SectionMapFragment,
                        Observer { section ->
                            if (mapViewModelNew.shouldZoomeMap.values.any { it } && !section.isNullOrEmpty()) {
                                logic()
                                // Clears every flag, so later emissions, such as periodic
                                // refreshes, do not move the camera again.
                                mapViewModelNew.shouldZoomeMap.forEach {
                                    mapViewModelNew.shouldZoomeMap[it.key] = false
                                }
                            } else {
                                refreshSymbolSources(true)
                            }
                        }
                    )

                    // When the first parking items arrive, refreshParkingData builds the parking
                    // URL with their guids. observeOnce keeps this from running on each later
                    // emission.
                    if (arguments?.getString(PARKING_URL) != null) {
                        mapViewModelNew.parkingItems.observeOnce { items ->
                            if (arguments?.getString(PARKING_URL) != null) {
                                refreshParkingData()
                            }
                        }
                    }


                    zoomed = true
                } else {
                    // After a style switch, the marker images and sources must be rebuilt because
                    // the new style does not contain them.
                    refreshSymbolSources(true)
                    refreshLineSources()
                }

                changeMapButton.isEnabled = true


            }

            // Uses the first switchable style or, if the list is empty, EtMapboxStyle.street. A
            // URI takes precedence over a style object.
            val defaultStyle = C.mapboxStylesToSwitch.firstOrNull() ?: EtMapboxStyle.street
            when {
                defaultStyle.uri != null -> {
                    defaultStyle.uri?.let {
                        mapBoxMap?.setStyle(Style.Builder().fromUri(it))
                    }
                }
                defaultStyle.style != null -> {
                    defaultStyle.style?.let {
                        mapBoxMap?.setStyle(it)
                    }
                }
            }
        }
    }

    // Re-posts each URL argument that is present. LiveData notifies observers on every post even
    // when the value is the same, so the view model reloads the data.
    fun refreshRefreshableData() {
        refreshEditorData()
        refreshCustomData()
        refreshMHDData()
        refreshParkingData()
    }

    fun refreshEditorData() {
        arguments?.run {
            this.getString(CLOSURE_URL)?.let {
                mapViewModelNew.closureUrl.postValue(it)
            }
        }
    }

    fun refreshCustomData() {
        arguments?.run {
            this.getString(CUSTOM_URL)?.let {
                mapViewModelNew.customUrl.postValue(it)
            }
        }
    }

    fun refreshMHDData() {
        arguments?.run {
            this.getString(MHD_URL)?.let {
                mapViewModelNew.mhdUrl.postValue(it)
            }
        }
    }

    // Appends one g[guid]=value pair per parking item that has a PARKING attribute. Example: guids
    // 5 and 7 with values 12 and 30 give url + "?g[5]=12&g[7]=30&". With no parking items the
    // result is url + "?".
    fun refreshParkingData() {
        arguments?.run {
            var url: String? = null
            this.getString(PARKING_URL)?.let {
                url = it
                var queryParam = "?"
                mapViewModelNew.parkingItems.value?.forEach {
                    (it as ItemFull).attributes.find { it.type == AttributeType.PARKING.value }?.let { attribute ->
                        queryParam += "g[" + it.guid + "]=" + attribute.value + "&"
                    }
                }
                mapViewModelNew.parkingUrl.postValue(url + queryParam)
            }
        }
    }

    // Camera fallback when there are no point features. It starts at RC.general.defaultLocation
    // and refreshSymbolSources overwrites it with the last item that has coordinates.
    var lastMarker: LatLng = LatLng().run {
        latitude = RC.general.defaultLocation.lat
        longitude = RC.general.defaultLocation.lon
        this
    }

    // Order matters: the sources and the path list must be rebuilt before zoomToBounds reads
    // featureCollections and listLngLatPath.
    fun logic() {
        refreshSymbolSources(true)
        refreshLineSources()
        zoomToBounds()
    }

    // Fits the camera to every point feature plus the GPX path. A single point instead selects
    // that feature at zoom 13, and no points centers on lastMarker at zoom 13. If location zooming
    // is requested and a last location is known, that location wins over all of these.
    fun zoomToBounds() {
        val zoomBox = LatLngBounds.Builder()
        var cnt = 0
        var onlyOneFeature: Feature? = null
        this@SectionMapFragment.featureCollections.forEach { map ->
            map.value?.features()?.forEach { feature ->
                (feature?.geometry() as? Point?)?.coordinates()?.let {
                    // GeoJSON coordinates are [longitude, latitude], so index 1 is the latitude.
                    zoomBox.include(LatLng(it[1], it[0]))
                    onlyOneFeature = feature
                    cnt++
                }
            }
        }
        // Path points widen the bounds but do not count toward cnt; a path with no point features
        // therefore falls to the lastMarker branch.
        listLngLatPath?.let {
            zoomBox.includes(it)
        }

        // Requires the ZOOM_TO_MY_LOCATION argument, an activated location component and a known
        // last location; onPermissionsGranted calls this method again once location can work.
        if (arguments?.getBoolean(ZOOM_TO_MY_LOCATION) == true &&
            mapBoxMap?.locationComponent?.isLocationComponentActivated == true &&
            mapBoxMap?.locationComponent?.lastKnownLocation != null
        ) {
            mapBoxMap?.locationComponent?.lastKnownLocation?.let {
                mapBoxMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng().apply {
                    this.latitude = it.latitude
                    this.longitude = it.longitude
                }, 13.0))
            }

            hideLoading()
        } else {
            if (cnt > 1) {
                // Fits all points with 100 px padding; the callback hides the loading overlay
                // whether the move finishes or is cancelled.
                mapBoxMap?.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(zoomBox.build(), 100),
                    object : MapboxMap.CancelableCallback {
                        override fun onFinish() {
                            hideLoading()
                        }

                        override fun onCancel() {
                            hideLoading()
                        }
                    })
            } else if (cnt == 1 && onlyOneFeature != null) {
                onlyOneFeature?.let { feature ->
                    mapBoxMap?.cameraPosition = CameraPosition.Builder().zoom(13.0).build()
                    hideLoading()
                    this@SectionMapFragment.setSelected(feature, false)
                }
            } else {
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
    }

    // Resets the stored collection to an empty one on every call and adds the source only if the
    // style lacks it, so a repeated call does not add the same source id twice.
    fun addFeatureCollectionToSource(layerName: String) {
        FeatureCollection.fromFeatures(ArrayList<Feature>()).let {
            this@SectionMapFragment.featureCollections.put(layerName, it)
            val source = GeoJsonSource(getSourceIdForLayer(layerName), it)
            if (mapBoxMap?.style?.getSource(getSourceIdForLayer(layerName)) == null) {
                mapBoxMap?.style?.addSource(source)
            }
        }
    }

    fun setupSymbolSources() {
        addFeatureCollectionToSource(SYMBOL_BASIC_LAYER)
        addFeatureCollectionToSource(SYMBOL_CONTAINER_LAYER)
        addFeatureCollectionToSource(SYMBOL_MHD_LAYER)
        addFeatureCollectionToSource(SYMBOL_PARKING_LAYER)
        addFeatureCollectionToSource(SYMBOL_CLOSURE_LAYER)
    }

    fun setupLineSources() {
        addFeatureCollectionToSource(LINE_LAYER)
    }

    // The feature stays null unless the lets block assigns it, but the marker image is registered
    // in either case. The image id prefix plus guid matches the layer's iconImage expression.
    fun createBasicFearure(item: Item): Feature? {
        var featureProperties = JsonObject()
        var feature: Feature? = null

        lets(item.longitude, item.latitude) { lng, lat ->
            featureProperties.addProperty(PROPERTY_SELECTED, "false")
            featureProperties.addProperty(PROPERTY_GUID, item.guid.toString())
            feature = Feature.fromGeometry(
                Point.fromLngLat(lng.toDouble(), lat.toDouble()), featureProperties
            )
        }

        this@SectionMapFragment
            .getBasicMarkerBitmap(item)
            ?.let {
                mapBoxMap?.style?.addImage(
                    getMapMarkerPrefixForLayer(SYMBOL_BASIC_LAYER) + item.guid,
                    it
                )
            }
        return feature
    }

    // Builds a parking feature and registers a marker whose label and color come from the
    // PARKING_FREE_SPOTS attribute.
    fun createParkingFearure(item: ItemFull): Feature? {
        var featureProperties = JsonObject()
        var feature: Feature? = null
        // True only when the PARKING_ZTP attribute exists and its value is exactly "1";
        // getParkingMarkerBitmap then adds the icon_disabled drawable.
        val isDisabled = item.attributes.find { it.type == AttributeType.PARKING_ZTP.value }?.value == "1"


        lets(item.longitude, item.latitude) { lng, lat ->
            featureProperties.addProperty(PROPERTY_SELECTED, "false")
            featureProperties.addProperty(PROPERTY_GUID, item.guid.toString())
            feature = Feature.fromGeometry(
                Point.fromLngLat(lng.toDouble(), lat.toDouble()), featureProperties
            )
        }

        // Expected as "free/total"; the split yields two parts only for a single slash.
        var free = item.attributes.find { it.type == AttributeType.PARKING_FREE_SPOTS.value }
            ?.value?.split("/")

        // Example: "12/40" gives the label "12" for FREE_SPACES and 40-12 = "28" for OCCUPIED, and
        // isFree is true because 12 > 0. A non-numeric part makes toInt throw
        // NumberFormatException.
        if (free != null && free.size == 2) {
            val parkingLabel = if (mapType == MapType.FREE_SPACES) {
                free[0].toString()
            } else {
                (free[1].toInt() - free[0].toInt()).toString()
            }

            val markerBitmap =
                this@SectionMapFragment.getParkingMarkerBitmap(parkingLabel, free[0].toInt() > 0, isDisabled)
            markerBitmap?.let {
                mapBoxMap?.style?.addImage(
                    getMapMarkerPrefixForLayer(SYMBOL_PARKING_LAYER) + item.guid,
                    it
                )
            }
        } else {
            // With a missing or malformed value, isFree is null, so the marker shows "P" or "?" in
            // the neutral pin color.
            val markerBitmap =
                this@SectionMapFragment.getParkingMarkerBitmap("", null, isDisabled)
            markerBitmap?.let {
                mapBoxMap?.style?.addImage(
                    getMapMarkerPrefixForLayer(SYMBOL_PARKING_LAYER) + item.guid,
                    it
                )
            }
        }
        return feature
    }

    fun createMhdFearure(item: Item): Feature? {
        var featureProperties = JsonObject()
        var feature: Feature? = null

        lets(item.longitude, item.latitude) { lng, lat ->
            featureProperties.addProperty(PROPERTY_SELECTED, "false")
            featureProperties.addProperty(PROPERTY_GUID, item.guid.toString())
            feature = Feature.fromGeometry(
                Point.fromLngLat(lng.toDouble(), lat.toDouble()), featureProperties
            )
        }

        this@SectionMapFragment
            .getMhdMarkerBitmap(item)
            ?.let {
                mapBoxMap?.style?.addImage(
                    getMapMarkerPrefixForLayer(SYMBOL_MHD_LAYER) + item.guid,
                    it
                )
            }
        return feature
    }

    fun createContainerFeature(item: ItemFull): Feature? {
        var featureProperties = JsonObject()
        var feature: Feature? = null

        lets(item.longitude, item.latitude) { lng, lat ->
            featureProperties.addProperty(PROPERTY_SELECTED, "false")
            featureProperties.addProperty(PROPERTY_GUID, item.guid.toString())
            feature = Feature.fromGeometry(
                Point.fromLngLat(lng.toDouble(), lat.toDouble()), featureProperties
            )
        }

        this@SectionMapFragment
            .getContainerMarkerBitmap(item)
            ?.let {
                mapBoxMap?.style?.addImage(
                    getMapMarkerPrefixForLayer(SYMBOL_CONTAINER_LAYER) + item.guid,
                    it
                )
            }
        return feature
    }

    // The track line reads from the LINE_LAYER source filled by refreshLineSources; the layer is
    // added only if this style does not already have it.
    private fun setupLineLayer() {
        val lineLayer = LineLayer(getLayerIdForLayer(LINE_LAYER), getSourceIdForLayer(LINE_LAYER))
        lineLayer.setProperties(
            PropertyFactory.lineWidth(5f),
            PropertyFactory.lineColor(Color.parseColor("#004677"))
        )

        if (mapBoxMap?.style?.getLayer(getLayerIdForLayer(LINE_LAYER)) == null) {
            mapBoxMap?.style?.addLayer(lineLayer)
        }
    }

    // One symbol layer per source. The icon image is looked up as prefix plus the feature's guid,
    // overlapping icons are all drawn, and icons are anchored at their bottom edge.
    fun addSymbolLayer(layerName: String) {
        if (mapBoxMap?.style?.getLayer(getLayerIdForLayer(layerName)) == null) {
            var symbolContainerLayer = SymbolLayer(
                getLayerIdForLayer(layerName),
                getSourceIdForLayer(layerName)
            )
            symbolContainerLayer.withProperties(
                iconImage(
                    concat(
                        literal(getMapMarkerPrefixForLayer(layerName)),
                        get(PROPERTY_GUID)
                    )
                ),
                iconAllowOverlap(true),
                iconAnchor(Property.ICON_ANCHOR_BOTTOM),
                iconSize(
                    match(
                        Expression.toString(Expression.get(PROPERTY_SELECTED)),
                        literal(1.0f), stop("true", 1.5f)
                    )
                )
            )

            mapBoxMap?.style?.addLayer(symbolContainerLayer)
        }
    }

    private fun setUpSymbolLayers() {
        addSymbolLayer(SYMBOL_BASIC_LAYER)
        addSymbolLayer(SYMBOL_CONTAINER_LAYER)
        addSymbolLayer(SYMBOL_MHD_LAYER)
        addSymbolLayer(SYMBOL_PARKING_LAYER)
        addSymbolLayer(SYMBOL_CLOSURE_LAYER)
    }

    // Takes the first trek that has segments, then that trek's first segment, and converts its
    // points. A missing file leaves both lists empty, which pushes an empty LineString.
    fun refreshLineSources() {
        var line = ArrayList<Point>()

        listLngLatPath = ArrayList()
        PreparatorUtils.getGpxFile(trackPath)?.treks?.find { !it.trekSegments.isNullOrEmpty() }
            ?.trekSegments?.firstOrNull()?.trekPoints?.map { it.latitude to it.longitude }?.let {
                it.forEach {
                    // Point.fromLngLat takes longitude first, whereas LatLng takes latitude first.
                    lets(it.first, it.second) { lat, lng ->
                        listLngLatPath?.add(LatLng(lat, lng))
                        line.add(
                            Point.fromLngLat(
                                lng, lat
                            )
                        )
                    }

                }
            }

        (mapBoxMap?.style?.getSource(getSourceIdForLayer(LINE_LAYER)) as? GeoJsonSource?)
            ?.setGeoJson(LineString.fromLngLats(line))
    }

    // With newData, features and marker images are rebuilt from the filtered view-model items.
    // Without it, the stored collections, whose selection flags may have changed, are pushed to
    // the sources again so the icon sizes update.
    private fun refreshSymbolSources(newData: Boolean = false) {
        var sources = ArrayList<Feature>()
        var basic = ArrayList<Feature>()

        if (newData) {
            // ITEMS_OTHER items with a MAP_CONTAINER attribute go to the container layer; all
            // others go to the basic layer.
            mapViewModelNew.filtredItems?.value?.run { this[ITEMS_OTHER] }
                ?.forEach { item ->
                    (item as ItemFull).attributes.find { it.type == AttributeType.MAP_CONTAINER.value }
                        ?.let {
                            this.createContainerFeature(item)?.let {
                                if (selectedFeatureGuid != null && item.guid == selectedFeatureGuid) {
                                    // The rebuilt feature of the previously selected item is
                                    // flagged again and its detail sheet is reopened.
                                    setSelectedForRefreshData(it)
                                }
                                sources.add(it)
                            }
                        } ?: run {
                        createBasicFearure(item)?.let {
                            if (selectedFeatureGuid != null && item.guid == selectedFeatureGuid) {
                                setSelectedForRefreshData(it)
                            }

                            basic.add(it)
                        }
                    }
                    // Every item with coordinates overwrites lastMarker, so after the loops it
                    // holds the last such item.
                    lets(item.longitude, item.latitude) { lon, lat -> lastMarker = LatLng(lat.toDouble(), lon.toDouble()) }
                }
        }

        //Source container
        (mapBoxMap?.style?.getSource(getSourceIdForLayer(SYMBOL_CONTAINER_LAYER)) as? GeoJsonSource)?.apply {
            // The entry exists only after setupSymbolSources ran on this style; until then the
            // source is left untouched.
            if (featureCollections[SYMBOL_CONTAINER_LAYER] != null) {
                if (newData) {
                    // The collection is replaced only when the ITEMS_OTHER group exists; otherwise
                    // the previous features stay on the map.
                    mapViewModelNew.filtredItems?.value?.run { this[ITEMS_OTHER] }
                        ?.let {
                            featureCollections.put(
                                SYMBOL_CONTAINER_LAYER,
                                FeatureCollection.fromFeatures(sources)
                            )
                        }
                }

                this.setGeoJson(featureCollections[SYMBOL_CONTAINER_LAYER])
            }
        }

        //Source basic
        (mapBoxMap?.style?.getSource(getSourceIdForLayer(SYMBOL_BASIC_LAYER)) as? GeoJsonSource)?.apply {
            if (featureCollections[SYMBOL_BASIC_LAYER] != null) {
                if (newData) {
                    mapViewModelNew.filtredItems?.value?.run { this[ITEMS_OTHER] }
                        ?.let {
                            featureCollections.put(
                                SYMBOL_BASIC_LAYER,
                                FeatureCollection.fromFeatures(basic)
                            )
                        }
                }

                this.setGeoJson(featureCollections[SYMBOL_BASIC_LAYER])
            }
        }

        // Source parking
        sources = ArrayList()
        // sources is reused as the parking list after the container list has been stored.
        if (newData) {
            mapViewModelNew.filtredItems?.value?.run { this[ITEMS_PARKING] }
                ?.forEach {
                    this@SectionMapFragment.createParkingFearure(it as ItemFull)?.let { parkingFeature ->
                        if (selectedFeatureGuid != null && it.guid == selectedFeatureGuid) {
                            setSelectedForRefreshData(parkingFeature)
                        }
                        sources.add(parkingFeature)
                    }
                    lets(it.longitude, it.latitude) { lon, lat -> lastMarker = LatLng(lat.toDouble(), lon.toDouble()) }
                }
        }

        (mapBoxMap?.style?.getSource(getSourceIdForLayer(SYMBOL_PARKING_LAYER)) as? GeoJsonSource)?.apply {
            if (featureCollections[SYMBOL_PARKING_LAYER] != null) {
                if (newData) {
                    mapViewModelNew.filtredItems?.value?.run { this[ITEMS_PARKING] }
                        ?.let {
                            featureCollections.put(
                                SYMBOL_PARKING_LAYER,
                                FeatureCollection.fromFeatures(sources)
                            )
                        }
                }

                this.setGeoJson(featureCollections[SYMBOL_PARKING_LAYER])
            }
        }

        // Source mhd
        sources = ArrayList()
        // The MHD items are handled the same way as parking: build, re-flag the selected one,
        // update lastMarker, then store and push.
        if (newData) {
            mapViewModelNew.filtredItems?.value?.run { this[ITEMS_MHD] }
                ?.forEach {
                    this@SectionMapFragment.createMhdFearure(it)?.let { mhdFeature ->
                        if (selectedFeatureGuid != null && it.guid == selectedFeatureGuid) {
                            setSelectedForRefreshData(mhdFeature)
                        }
                        sources.add(mhdFeature)
                    }
                    lets(it.longitude, it.latitude) { lon, lat -> lastMarker = LatLng(lat.toDouble(), lon.toDouble()) }
                }
        }

        (mapBoxMap?.style?.getSource(getSourceIdForLayer(SYMBOL_MHD_LAYER)) as? GeoJsonSource)?.apply {
            if (featureCollections[SYMBOL_MHD_LAYER] != null) {
                if (newData) {
                    mapViewModelNew.filtredItems?.value?.run { this[ITEMS_MHD] }
                        ?.let {
                            featureCollections.put(
                                SYMBOL_MHD_LAYER,
                                FeatureCollection.fromFeatures(sources)
                            )
                        }
                }

                this.setGeoJson(featureCollections[SYMBOL_MHD_LAYER])
            }
        }
    }

    // Called on every style load; it removes the previous listener before adding the new one.
    fun setupClickListeners() {
        mapBoxMap?.let { map ->
            mapClickListener?.let { map.removeOnMapClickListener(it) }
            mapClickListener = MapboxMap.OnMapClickListener {
                // Returning true marks the click as handled.
                handleClickIcon(map.projection.toScreenLocation(it))
                true
            }.also { map.addOnMapClickListener(it) }
        }
    }

    // Queries each stored layer at the tapped point and selects the first hit. If several layers
    // are hit, each calls setSelected in turn, so the last layer in the map's iteration order
    // wins.
    private fun handleClickIcon(screenPoint: PointF) {
        var selected = false

        this@SectionMapFragment.featureCollections.forEach {
            val features = mapBoxMap?.queryRenderedFeatures(
                screenPoint,
                getLayerIdForLayer(it.key)
            )
            if (features?.isNotEmpty() == true) {
                this@SectionMapFragment.setSelected(features[0])
                selected = true
            }
        }

        // A tap on empty map clears the selection, hides the sheet and pushes the collections so
        // the enlarged icon shrinks.
        if (!selected) {
            deselectAll()
            hideBottomInfoWindow()
            refreshSymbolSources()
        }
    }

    // Used while features are rebuilt: it flags the new feature and reopens its sheet without
    // deselecting others or moving the camera.
    private fun setSelectedForRefreshData(feature: Feature) {
        feature.addBooleanProperty(PROPERTY_SELECTED, true)
        showBottomInfoWindow(feature)
    }

    // Order matters: deselectAll clears every flag before selectFeature sets the new one, and
    // refreshSymbolSources then pushes the changed collections so the layer redraws the icon
    // sizes.
    private fun setSelected(feature: Feature, withAnimation: Boolean = true) {
        deselectAll()
        showBottomInfoWindow(feature)
        selectFeature(feature)
        if (withAnimation) {
            animateCameraToSelection(feature, mapBoxMap?.cameraPosition?.zoom)
        } else {
            setCameraPosition(feature.convertToLatLng(), mapBoxMap?.cameraPosition?.zoom)
        }
        refreshSymbolSources()
    }

    // Removes the child detail fragments, hides the navigation button and collapses the sheet to
    // hidden.
    fun hideBottomInfoWindow() {
        removeFragmentsFromBottomInfoWindow()
        navigationButton.visible(false)
        BottomSheetBehavior.from(bottomSheetFrameLayout).setState(BottomSheetBehavior.STATE_HIDDEN)
    }

    // Clears the info window's views before the base class tears the view down.
    override fun onDestroyView() {
        infoWindowFrameLayout.removeAllViews()
        super.onDestroyView()
    }

    // Removes every child fragment, which includes an open filter dialog and not only the detail
    // fragment.
    fun removeFragmentsFromBottomInfoWindow() {
        childFragmentManager.fragments.forEach {
            childFragmentManager.beginTransaction().remove(it).commit()
        }
    }

    // Looks up the item with the feature's guid in every filtered group and picks a detail
    // fragment for it. If no item matches, the sheet and navigation button are hidden instead.
    open fun showBottomInfoWindow(feature: Feature) {
        val guid = feature.getNumberProperty(PROPERTY_GUID)?.toLong()

        var theChosenOneFragment: Fragment? = null
        mapViewModelNew.filtredItems?.value?.keys?.forEach {
            mapViewModelNew.filtredItems.value?.get(it)?.forEach { item ->
                if (guid == item.guid) {
                    when (it) {
                        ITEMS_MHD, ITEMS_OTHER -> {
                            // MHD and other items with a MAP_CONTAINER attribute get a plain
                            // DetailFragment; the rest go through the overridable
                            // getDetailFragment.
                            if ((item as? ItemFull)?.attributes?.find { it.type == AttributeType.MAP_CONTAINER.value }
                                    ?.let { true } != null
                            ) {
                                theChosenOneFragment =
                                    (item as? ItemFull)?.run { DetailFragment.newInstance(this, showMapButton = true) }
                            } else {
                                theChosenOneFragment = getDetailFragment(item as? ItemFull)
                            }
                        }
                        ITEMS_PARKING -> {
                            theChosenOneFragment = getDetailFragment(item as? ItemFull)
                        }
                    }
                }
            }
        }

        theChosenOneFragment?.let {
            bottomSheetFrameLayout.visible(true)
            navigationButton.visible(true)
            bottomSheetFrameLayout.layoutParams.apply {
                // The sheet can reach the map height minus 90 dp.
                this.height = mapBoxMapView.height - getDp(90)
            }
            // Assigning layoutParams again makes the view apply the changed height.
            bottomSheetFrameLayout.layoutParams = bottomSheetFrameLayout.layoutParams

            BottomSheetBehavior.from(bottomSheetFrameLayout).apply {
                // A sheet that is already open keeps its state; only a hidden sheet is moved to
                // collapsed.
                if (this.state == BottomSheetBehavior.STATE_HIDDEN) {
                    this.setState(BottomSheetBehavior.STATE_COLLAPSED)
                }
            }

            childFragmentManager.beginTransaction()
                .replace(R.id.infoWindowFrameLayout, it)
                .addToBackStack(null)
                .commit()
        } ?: run {
            bottomSheetFrameLayout.visible(false)
            navigationButton.visible(false)
            removeFragmentsFromBottomInfoWindow()
        }
    }

    // Subclasses can override this to supply a different detail fragment for basic and parking
    // items.
    open fun getDetailFragment(item: ItemFull?): DetailFragment {
        return DetailFragment.newInstance(item, showMapButton = true)
    }

    // Flags every feature in all collections whose guid equals the given feature's guid and
    // records that guid as the selection.
    private fun selectFeature(feature: Feature) {
        featureCollections.forEach {
            it.value?.features()?.forEach {
                if (it.getProperty(PROPERTY_GUID) == feature.getProperty(PROPERTY_GUID)) {
                    it.properties()?.addProperty(PROPERTY_SELECTED, true)
                    selectedFeatureGuid = it.getNumberProperty(PROPERTY_GUID)?.toLong()
                }
            }
        }
    }

    // Clears the selection and sets every feature's flag to false. It does not push to the
    // sources; callers must do that.
    private fun deselectAll() {
        selectedFeatureGuid = null
        featureCollections.forEach {
            it.value?.features()?.forEach {
                it.properties()?.addProperty(PROPERTY_SELECTED, false)
            }
        }
    }

    // Returns null while the fragment has no activity. The item's own hex color string overrides
    // colorPrimary, and a malformed string makes Color.parseColor throw.
    private fun getBasicMarkerBitmap(
        item: Item
    ): Bitmap? {
        return activity?.let {
            val iconUrl = item.iconUrl

            val color = appContext.getThemeColor(R.attr.colorPrimary)

            val bmp =
                MapUtils.getBasicMarkerBitmap(
                    it,
                    item,
                    iconUrl,
                    item.color?.let { Color.parseColor(it) } ?: color
                )
            return@let bmp
        }
    }

    // A null isFree means the count is unknown: the label is "P" for FREE_SPACES, "?" otherwise,
    // drawn in RC_UI.colors.mapPinColor or the gray theme color. True and false select the free or
    // full parking color.
    private fun getParkingMarkerBitmap(
        number: String,
        isFree: Boolean?,
        isDisabled: Boolean = true
    ): Bitmap? {
        val topIcon = if (isDisabled) {
            appContext.getETDrawable(R.drawable.icon_disabled)
        } else null

        return activity?.let {
            val bmp = if (isFree == null) {
                MapUtils.getStringBitmap(
                    it,
                    if (mapType == MapType.FREE_SPACES) "P" else "?",
                    ColorsUtils.colorFromRGB(RC_UI.colors.mapPinColor) ?: appContext.getThemeColor(
                        R.attr.gray
                    ),
                    infoIconDrawable = topIcon
                )
            } else if (isFree) {
                MapUtils.getStringBitmap(
                    it,
                    number,
                    appContext.getThemeColor(R.attr.freeParkingColor),
                    infoIconDrawable = topIcon
                )
            } else {
                MapUtils.getStringBitmap(
                    it,
                    number,
                    appContext.getThemeColor(R.attr.fullParkingColor),
                    infoIconDrawable = topIcon
                )
            }

            return@let bmp
        }
    }

    // Without an icon URL, the title is drawn on a color picked by iconId; otherwise the tint
    // query parameter of the icon URL colors the pin, and a BUS_DIRECTION attribute rotates it.
    private fun getMhdMarkerBitmap(
        item: Item
    ): Bitmap? {
        return activity?.let {
            var bmp: Bitmap?
            if (item?.iconUrl.isNullOrBlank()) {
                val color = when (item.iconId) {
                    9000 -> appContext.getThemeColor(R.attr.gray_darker)
                    9001 -> appContext.getThemeColor(R.attr.busYellow)
                    9002 -> appContext.getThemeColor(R.attr.busRed)
                    9003 -> appContext.getThemeColor(R.attr.busBlue)
                    else -> appContext.getThemeColor(R.attr.primaryEtColor)
                }
                bmp = MapUtils.getStringBitmap(
                    it,
                    item.title ?: "",
                    color
                )
            } else {
                // allowUnregisteredParamaters lets getValue return the tint parameter, which is
                // not registered with the sanitizer.
                val url = UrlQuerySanitizer().apply {
                    allowUnregisteredParamaters = true
                    parseUrl(item.iconUrl)
                }
                // Example: "#11223380" is longer than 7 characters, so the last two digits move to
                // the front, giving "#80112233" in the ARGB order that Color.parseColor expects. A
                // missing tint falls back to primaryEtColor.
                val tint = url?.getValue("tint")?.let {
                    var hexString = it

                    if (hexString.length > 7) { // more than 6 hex digits: alpha is at the end, move it to the front
                        hexString = "#" + hexString.takeLast(2) + hexString.removePrefix("#").dropLast(2)
                    }

                    hexString
                }?.let {
                    Color.parseColor(it)
                } ?: run {
                    appContext.getThemeColor(R.attr.primaryEtColor)
                }

                bmp = MapUtils.getStringBitmapFromColor(
                    it,
                    item.title ?: "",
                    tint
                )

                (item as? ItemFull)?.let { full ->
                    full.extractAttrs(AttributeType.BUS_DIRECTION)?.firstOrNull()?.let {
                        // The angle passed is the attribute value plus 90; a value of 30 gives
                        // 120, and a missing value gives 70 + 90 = 160. The !! relies on
                        // getStringBitmapFromColor having returned a bitmap.
                        Bitmaps.mergePinDirection(
                            bmp!!,
                            ((it.value?.toFloat() ?: 70f) + 90f)
                        )?.let { merged_res -> bmp = merged_res }
                    }
                }
            }

            return@let bmp
        }
    }

    // Precondition: the item has a MAP_CONTAINER attribute, otherwise first throws
    // NoSuchElementException. The value is split on spaces into the container list for the bitmap.
    private fun getContainerMarkerBitmap(item: ItemFull): Bitmap? {
        val attr = item.attributes.first { it.type == AttributeType.MAP_CONTAINER.value }
        val containers = attr.value?.split(" ")

        // A cached bitmap is returned when one exists; otherwise a new one is built and cached
        // under the attribute value.
        return cashedMarkers.get(attr.value) ?: MapUtils
            .getContainerBitmap(containers ?: arrayListOf())
            .also {
                lets(it, attr.value) { value, key ->
                    this@SectionMapFragment.cashedMarkers.put(key, value)
                }
            }
    }

    // Once permission is granted, location is enabled and the camera is re-fitted so
    // ZOOM_TO_MY_LOCATION can take effect.
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        enampleMyLocation()
        zoomToBounds()
    }

    override fun getAccessibilityText(): String = getString(R.string.access_map_section, sectionTitle)

    companion object {
        // Stores everything in the arguments bundle, which onCreate later copies into the view
        // model. Explicit itemGuids take precedence over items, which are reduced to their guids.
        // A null sectionColor is replaced by primaryEtColor.
        fun newInstance(
            items: ArrayList<ItemFull>? = null,
            itemGuids: ArrayList<Long>? = null,
            sectionGuid: Long? = null,
            sectionTitle: String,
            @ColorInt sectionColor: Int?,
            path: String? = null,
            mhdUrl: String? = null,
            parkingUrl: String? = null,
            closureUrl: String? = null,
            customUrl: String? = null,
            showRefreshButton: Boolean = false,
            zoomToMyLocation: Boolean = false,
            type: MapType? = MapType.FREE_SPACES
        ): SectionMapFragment {
            val f = SectionMapFragment()

            val args = Bundle()
            args.putInt(SECTION_COLOR, sectionColor ?: appContext.getThemeColor(R.attr.primaryEtColor))
            if (itemGuids != null) {
                args.putLongArray(ITEM_GUIDS, itemGuids.toLongArray())
            } else if (items != null) {
                val guidList = ArrayList<Long>()
                items.forEach { guidList.add(it.guid) }
                args.putLongArray(ITEM_GUIDS, guidList.toLongArray())
            }
            sectionGuid?.let {
                args.putLong(SECTION_GUID, sectionGuid)
            }
            path?.let {
                args.putString(PATH, path)
            }
            args.putString(SECTION_TITLE, sectionTitle)
            args.putBoolean(SHOW_REFRESH_BUTTON, showRefreshButton)
            mhdUrl?.let { args.putString(MHD_URL, mhdUrl) }
            parkingUrl?.let { args.putString(PARKING_URL, parkingUrl) }
            closureUrl?.let { args.putString(CLOSURE_URL, closureUrl) }
            args.putBoolean(ZOOM_TO_MY_LOCATION, zoomToMyLocation)
            customUrl?.let { args.putString(CUSTOM_URL, customUrl) }

            // The enum is Parcelable, so it is stored with putParcelable and read back with
            // getParcelable in onCreate.
            type?.let { args.putParcelable(MAP_TYPE, type) }

            f.arguments = args

            return f
        }

        // Argument keys shared by newInstance, onCreate and the refresh methods.
        const val SECTION_COLOR = "SECTION_COLOR"
        const val ITEM_GUIDS = "ITEM_GUIDS"
        const val SECTION_GUID = "SECTION_GUID"
        const val SECTION_TITLE = "SECTION_TITLE"
        const val PATH = "PATH"
        const val SHOW_REFRESH_BUTTON = "SHOW_REFRESH_BUTTON"
        const val MHD_URL = "MHD_URL"
        const val PARKING_URL = "PARKING_URL"
        const val CLOSURE_URL = "CLOSURE_URL"
        const val CUSTOM_URL = "CUSTOM_URL"
        const val ZOOM_TO_MY_LOCATION = "ZOOM_TO_MY_LOCATION"
        const val MAP_TYPE = "MAP_TYPE"

        @Parcelize
        enum class MapType(val type: String) : Parcelable {
            FREE_SPACES("free"), OCCUPIED("occupied");
        }
    }
}
