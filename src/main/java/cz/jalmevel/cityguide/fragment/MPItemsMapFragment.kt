/*
 * Shows the items of an item view model as markers on a Mapbox map, with a bottom sheet that holds
 * a detail fragment for the tapped marker. The slug and optional URL from the arguments are posted
 * to the view model. Once a map style has loaded, the filtered item list is observed and turned
 * into GeoJSON point features and per-item marker images that feed a single symbol layer.
 * Selection lives in two places that are kept in step: selectedFeatureGuid, and a
 * PROPERTY_SELECTED flag on the stored features, which the layer uses to enlarge the icon. Each
 * style load, including a switch through the style button, rebuilds the source, the layer and the
 * click listener before the data is pushed again.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.content.Context

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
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
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource

import cz.jalmevel.cityguide.C
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.config.EtColor
import cz.jalmevel.cityguide.config.EtMapboxStyle
import cz.jalmevel.cityguide.model.MPActionType
import cz.jalmevel.cityguide.model.MPAuthorizationType
import cz.jalmevel.cityguide.model.MPItem
import cz.jalmevel.cityguide.utils.EtAnimator
import cz.jalmevel.cityguide.utils.FirebaseAuthUtils
import cz.jalmevel.cityguide.utils.MapUtils
import cz.jalmevel.cityguide.viewModel.BaseViewModelFactory
import cz.jalmevel.cityguide.viewModel.MpItemsViewModel
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.navigateFromHeretoB
import cz.jalmevel.et_kutils.visible

import kotlinx.android.synthetic.main.fragment_section_map.*

class MPItemsMapFragment : MapBoxMapFragment(), refresIconDelegate,
    MpItemsViewModelInterface {
    companion object {
        const val SLUGNAME = "SLUGNAME"
        const val TITLE = "TITLE"
        const val ITEMS_URL = "ITEMS_URL"
        /**
         * slugName is always stored, but title and itemsUrl only when they are non-null, so later
         * reads return null and callers fall back to sectionTitle, or skip posting the custom URL.
         */
        fun newInstance(slugName: String, title: String? = null, itemsUrl: String? = null): MPItemsMapFragment {
            return MPItemsMapFragment().apply {
                arguments = Bundle().apply {
                    putString(SLUGNAME, slugName)
                    title?.let { putString(TITLE, title) }
                    itemsUrl?.let { putString(ITEMS_URL, itemsUrl) }
                }
            }
        }
    }

    override fun onDestroyView() {
        // Clears the bottom-sheet container's child views before the base class tears down the
        // view.
        infoWindowFrameLayout.removeAllViews()
        super.onDestroyView()
    }

    var filterItem: MenuItem? = null

    override var fullControlDisabled = false
    // Scoped to this fragment through the factory; the first access happens in onCreate, when the
    // arguments are posted.
    override val mpItemsViewModel: MpItemsViewModel by lazy {
        ViewModelProvider(
            this,
            BaseViewModelFactory { MpItemsViewModel() }
        ).get(
            MpItemsViewModel::class.java
        )
    }

    // Supplies both the refresh menu icon and its spin animation, which the loading observer
    // starts and stops.
    val animator = EtAnimator(R.drawable.icon_refresh_anim_2)
    var fab: FloatingActionButton? = null
    // Keyed by layer name; only SYMBOL_BASIC_LAYER is used here. Holds the collection last pushed
    // to the source, so selection flags set on these features reach the map when
    // refreshSymbolSources(false) re-pushes it.
    private val featureCollections = HashMap<String, FeatureCollection>()
    // Starts at the configured default location and is overwritten by every item with both
    // coordinates during a data refresh, so it ends at the last such item; zoomToBounds centres on
    // it when there are no features.
    var lastMarker: LatLng = LatLng().apply {
        latitude = RC.general.defaultLocation.lat
        longitude = RC.general.defaultLocation.lon
    }


    // Read by the symbol layer's iconSize expression; selectFeature and deselectAll write it onto
    // the stored features.
    private val PROPERTY_SELECTED = "PROPERTY_SELECTED"
    // Holds the item id as a string; the marker image name is the layer prefix followed by this
    // id.
    internal val PROPERTY_GUID = "PROPERTY_GUID"
    val SYMBOL_BASIC_LAYER = "SYMBOL_BASIC"
    val cashedMarkers = HashMap<String, Bitmap>()

    // For "SYMBOL_BASIC" these give "SYMBOL_BASIC_SOURCE_ID", "SYMBOL_BASIC_LAYER_ID" and
    // "MAP_MARKER_SYMBOL_BASIC_"; the image names in createBasicFeature and the iconImage
    // expression must use the same prefix or markers render without icons.
    fun getSourceIdForLayer(layerName: String): String {
        return layerName + "_SOURCE_ID"
    }

    fun getLayerIdForLayer(layerName: String): String {
        return layerName + "_LAYER_ID"
    }

    fun getMapMarkerPrefixForLayer(layerName: String): String {
        return "MAP_MARKER_" + layerName + "_"
    }

    override fun startAnimation() {
        animator.startRefreshAnimation()
    }

    override fun stopAnimation() {
        animator.stopRefreshAnimation()
    }

    // postValue schedules the value on the main thread and notifies observers even when it equals
    // the current one, so posting the same slug and URL again lets observers of those LiveData
    // react.
    fun refreshItemData() {
       arguments?.getString(MPItemsMapFragment.SLUGNAME)?.let {
            mpItemsViewModel.slugname.postValue(it)
        }
        arguments?.getString(MPItemsMapFragment.ITEMS_URL)?.let {
            mpItemsViewModel.customUrl.postValue(it)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    // Action of the refresh menu item.
    fun refreshRefreshableData() {
        refreshItemData()
    }

    // Shows and then hides the activity toolbar, then installs the fragment's own toolbar as the
    // support action bar so the menu items built in onCreateOptionsMenu appear there. The plain
    // cast requires the activity to be a MainActivity.
    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.showToolbar(sectionColor, arguments?.getString(MPItemsMapFragment.TITLE) ?: sectionTitle, true)
        (activity as? MainActivity)?.hideToolbar()

        backButton.setOnClickListener {
            activity.onBackPressed()
        }
        toolbarCardView.visible(true)
        fragmentToolbar.title =
            (arguments?.getString(MPItemsMapFragment.TITLE) ?: sectionTitle).trim()
        (activity as MainActivity).setSupportActionBar(fragmentToolbar)

        activity.handleBottomNavigation(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Same posting as refreshItemData, done once when the fragment is created.
        arguments?.getString(MPItemsMapFragment.SLUGNAME)?.let {
            mpItemsViewModel.slugname.postValue(it)
        }
        arguments?.getString(MPItemsMapFragment.ITEMS_URL)?.let {
            mpItemsViewModel.customUrl.postValue(it)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        filterItem = null
        // Observers are tied to the parent fragment when there is one, else to this fragment;
        // removing them first keeps repeated menu creation from stacking duplicate observers.
        mpItemsViewModel.basicConf.removeObservers(parentFragment ?: this)
        mpItemsViewModel.basicConf.observe(parentFragment ?: this, { conf ->
            conf?.actionsAvailable?.find { it.actionType == MPActionType.ADD }?.let {
                addFab(requireContext())
            }
        })
        mpItemsViewModel.filterConf.removeObservers(parentFragment ?: this)
        mpItemsViewModel.filterConf.observe(parentFragment ?: this, { filterConf ->
            appContext?.let { context ->
                context.getETDrawable(
                    R.drawable.filter_outline, appContext.getETColor(
                        R.color.black
                    )
                )?.let { filterDrawable ->
                    clearMenu()
                    // A null filter configuration, or null or empty categories, leaves out the
                    // filter item; the menu is cleared first, so a stale filter item disappears.
                    if (filterConf?.categories?.isNotEmpty() == true) {
                        createMenuItem(
                            appContext.getString(R.string.filter),
                            filterDrawable,
                            action = { showFilterDialog() }
                        )
                    }
                    // The refresh item appears only when the animator provides a drawable.
                    animator.refreshDrawable?.let {
                        createMenuItem(
                            appContext.getString(R.string.refresh),
                            it,
                            action = { refreshRefreshableData() }
                        )
                    }
                }
            }
        })
    }


    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Turns on the location display, then refits the camera to the current features.
        enampleMyLocation()
        zoomToBounds()
    }

    // The order matters: zoomToBounds reads featureCollections, which the data refresh fills.
    fun logic() {
        refreshSymbolSources(true)
        zoomToBounds()
    }

    // Makes the loading and item observers register only on the first style load; later loads only
    // refresh the source.
    var zoomed = false
    override fun initMapbox(first: Boolean, savedStateInstance: Bundle?) {
        // On a repeated init the existing data and selection are reapplied at once, before the
        // checks below.
        if (!first) {
            zoomToBounds()
            refreshSymbolSources(true)
            getSelectedFeature()?.let {
                setSelected(it)
            }
        }

        // Without a context or a map nothing else is set up, including the style.
        if (context == null || mapBoxMap == null) {
            return
        }

        // The location display is enabled only once a style is available.
        mapBoxMap?.getStyle { style ->
            enampleMyLocation()
        }
        mapBoxMap?.uiSettings?.isRotateGesturesEnabled = false
        //disable attribution
        mapBoxMap?.uiSettings?.setAttributionEnabled(false)
        //disable logo
        mapBoxMap?.uiSettings?.setLogoEnabled(false)
        //hide bottom info window
        hideBottomInfoWindow()
        // When the sheet reaches the hidden state, for example after a swipe down, the selection
        // is cleared and the features are re-pushed so the enlarged icon shrinks back.
        BottomSheetBehavior.from(bottomSheetFrameLayout).addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    deselectAll()
                    navigationButton.visible(false)
                    refreshSymbolSources(false)
                }
            }
        })
        // Navigation starts only when the selected item has both latitude and longitude.
        navigationButton.setOnClickListener {
            getSelectedItem()?.let { selecteItem ->
                if (selecteItem.location?.latitude != null && selecteItem.location?.longitude != null) {
                    navigateFromHeretoB(requireActivity(),
                        selecteItem.location?.latitude!!,
                        selecteItem.location?.longitude!!,
                        this@MPItemsMapFragment.sectionTitle
                    )
                }
            }
        }
        // Disabled until a style has finished loading. A click finds the current style by matching
        // the style URI against either field of each entry and moves to the next one cyclically:
        // with 3 entries and the current at index 2, (2+1) % 3 = 0. If no entry matches, no style
        // is set.
        changeMapButton.apply {
            isEnabled = false
            visible(true)
            setOnClickListener {
                var latUri = mapBoxMap?.style?.uri
                var actualPos = -1
                C.mapboxStylesToSwitch.forEachIndexed { index, et_mapboxStyle ->
                    if (et_mapboxStyle.style == latUri || latUri == et_mapboxStyle.uri) {
                        actualPos = index
                    }
                }
                if (actualPos > -1) {
                    actualPos = (actualPos+1) % C.mapboxStylesToSwitch.size
                    var nextEtStyle = C.mapboxStylesToSwitch[actualPos]
                    // A uri is applied through a Style.Builder, and a style string through
                    // setStyle.
                    nextEtStyle.uri?.let { nextStyle ->
                        mapBoxMap?.setStyle(Style.Builder().fromUri(nextStyle))
                    }
                    nextEtStyle.style?.let { nextStyle ->
                        mapBoxMap?.setStyle(nextStyle)
                    }
                }
                // Blocks further clicks while the new style loads; the style-loaded listener
                // enables the button again.
                this.isEnabled = false
            }
        }
        mapBoxMapView.addOnDidFailLoadingMapListener(
            {
                System.out.println("xxxxx addOnDidFailLoadingMapListener")
            }
        )
        // Runs after every style load, including switches. Setting a style drops the previous
        // sources and layers, so they are recreated here; addFeatureCollectionToSource empties the
        // stored collection, and the refresh below fills it again.
        mapBoxMapView.addOnDidFinishLoadingStyleListener {

            setupSymbolSources()
            setUpSymbolLayers()
            setupClickListeners()
            if (!zoomed) {
                mpItemsViewModel.loading?.observe(parentFragment ?: this@MPItemsMapFragment, Observer { loading ->
                    if (loading) {
                        startAnimation()
                    } else {
                        stopAnimation()
                    }
                })

                // When any zoom flag is true and the list is non-empty, the data is refreshed and
                // the camera refitted, then every flag is reset so later updates only refresh the
                // markers; otherwise only the markers are refreshed.
                mpItemsViewModel.filteredItems?.observe(parentFragment ?: this@MPItemsMapFragment, { items ->
                    if (mpItemsViewModel.shouldZoomeMap.values.firstOrNull { it == true } != null && !items.isNullOrEmpty()) {
                        logic()
                        mpItemsViewModel.shouldZoomeMap.entries.forEach {
                            mpItemsViewModel.shouldZoomeMap[it.key] = false
                        }
                    } else {
                        refreshSymbolSources(true)
                    }
                })
                zoomed = true
            } else {
                refreshSymbolSources(true)
            }
            changeMapButton.apply {
                isEnabled = true
            }
        }
        // The initial style is the first switchable entry, or the street style when there are
        // none; a uri takes precedence over a style string.
        var uri = C.mapboxStylesToSwitch.firstOrNull() ?: EtMapboxStyle.street
        if (uri.uri != null) {
            uri.uri?.let { nextStyle ->
                mapBoxMap?.setStyle(Style.Builder().fromUri(nextStyle))
            }
        } else {
            uri.style?.let { nextStyle ->
                mapBoxMap?.setStyle (nextStyle)
            }
        }
    }

    // Linear search of the filtered items for the selected id; it returns null when nothing is
    // selected or the item has been filtered out.
    fun getSelectedItem(): MPItem? {
        mpItemsViewModel.filteredItems.value?.forEach {
            if (selectedFeatureGuid == it.id) {
                return it
            }
        }
        return null
    }

    private fun setUpSymbolLayers() {
        //add basic layer
        addSymbolLayer(SYMBOL_BASIC_LAYER)
    }

    // Adds the layer only if no layer with that id exists. The icon name is built per feature, for
    // example "MAP_MARKER_SYMBOL_BASIC_42" for id 42. The size matches the stringified selected
    // flag: "true" gives 1.5, any other value, including a missing flag, gives 1.0. A bottom
    // anchor puts the icon's lower edge on the coordinate, and overlap is allowed, so crowded
    // markers are still drawn.
    fun addSymbolLayer(layerName: String) {

        val iconLayer =
            mapBoxMap?.style?.getLayer(getLayerIdForLayer(layerName))

        if (iconLayer == null) {
            val symbolContainerLayer = SymbolLayer(
                getLayerIdForLayer(layerName),
                getSourceIdForLayer(layerName)
            )
            symbolContainerLayer.withProperties(
                PropertyFactory.iconImage(
                    Expression.concat(Expression.literal(getMapMarkerPrefixForLayer(layerName)), Expression.get(PROPERTY_GUID))
                ),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconAnchor("bottom"),
                PropertyFactory.iconSize(
                    Expression.match(
                        Expression.toString(
                            Expression.get(
                                PROPERTY_SELECTED
                            )
                        ),
                        Expression.literal(
                            1.0f
                        ),
                        Expression.stop("true", 1.5f)
                    )
                )
            )
            mapBoxMap?.style?.addLayer(symbolContainerLayer)
        }
    }

    // Converts the tapped LatLng to a screen point for the rendered-feature query; returning true
    // consumes the click.
    private val mapClickListener = MapboxMap.OnMapClickListener { point ->
        mapBoxMap?.let { map ->
            val screenPoint = map.projection.toScreenLocation(point)
            handleClickIcon(screenPoint)
        }
        true
    }

    fun setupClickListeners() {
        // The same listener instance is removed before being added, so repeated style loads do not
        // register it twice.
        mapBoxMap?.let { map ->
            map.removeOnMapClickListener(mapClickListener)
            map.addOnMapClickListener(mapClickListener)
        }
    }

    fun setupSymbolSources() {
        addFeatureCollectionToSource(SYMBOL_BASIC_LAYER)
    }

    // The stored collection is always reset to empty, but the source is added only when the style
    // lacks one with that id.
    fun addFeatureCollectionToSource(layerName: String) {
        val featureCollection = FeatureCollection.fromFeatures(ArrayList<Feature>())
        featureCollections.put(layerName, featureCollection)
        val source =
            GeoJsonSource(
                getSourceIdForLayer(
                    layerName
                ), featureCollection
            )
        if (mapBoxMap?.style?.getSource(getSourceIdForLayer(layerName)) == null) {
            mapBoxMap?.style?.addSource(source)
        }
    }

    // With newDta true, features are rebuilt from the filtered items; the item matching the
    // current selection is flagged and its info window shown. With newDta false, the stored
    // collection, including any changed selection flags, is pushed to the source again.
    private fun refreshSymbolSources(newDta: Boolean = false) {
        val basicContainer = ArrayList<Feature>()
        if (newDta) {
            val items = mpItemsViewModel.filteredItems.value
            items?.forEach { item ->
                createBasicFeature(item)?.let { feature ->
                    if (selectedFeatureGuid == item.id) {
                        setSelectedForRefreshData(feature)
                    }
                    // An item without coordinates yields no feature but still gets its marker
                    // image registered in createBasicFeature.
                    basicContainer.add(feature)
                }
                //remember the position of the last item as a fallback camera target
                lets(item.location?.longitude, item.location?.latitude) { lng, lat ->
                    lastMarker = LatLng(lat, lng)
                }
            }
        }

        //get the actual geoJsonSource
        val geoSource =
            mapBoxMap?.style?.getSource(getSourceIdForLayer(SYMBOL_BASIC_LAYER)) as? GeoJsonSource

        geoSource?.let { geoJsonSource ->
            featureCollections.get(SYMBOL_BASIC_LAYER)?.let {
                // A null item list keeps the previous collection instead of replacing it with an
                // empty one.
                if (newDta && mpItemsViewModel.filteredItems.value != null) {
                    featureCollections.put(SYMBOL_BASIC_LAYER, FeatureCollection.fromFeatures(basicContainer as MutableList<Feature>))
                }
                geoJsonSource.setGeoJson(featureCollections.get(SYMBOL_BASIC_LAYER))
            }
        }
    }

    private fun setSelectedForRefreshData(feature: Feature) {
        // The flag is set on the freshly built feature, since the previously flagged one is
        // discarded when the collection is replaced.
        feature.addBooleanProperty(PROPERTY_SELECTED, true)
        showBottomInfoWindow(feature)
    }

    // Returns null unless both longitude and latitude are present. The GUID is stored as a string,
    // for example "42", which is what the iconImage expression appends to the prefix.
    fun createBasicFeature(item: MPItem): Feature? {
        val iconDetailData = JsonObject()
        var feature: Feature? = null
        lets(item.location?.longitude, item.location?.latitude) { lng, lat ->
            iconDetailData.addProperty(PROPERTY_GUID, "${item.id}")
            val point = Point.fromLngLat(lng, lat)
            feature = Feature.fromGeometry(point, iconDetailData)
        }
        //create bitmap and add it to the map style
        getBasicMarkerBitmap(item)?.let { bmp ->
            mapBoxMap?.style?.addImage(
                getMapMarkerPrefixForLayer(
                    SYMBOL_BASIC_LAYER
                )  + item.id, bmp
            )
        }

        return feature
    }

    // The color defaults to the theme's colorPrimary and is replaced by the item's own color when
    // it has one; the result is null while the fragment has no activity.
    private fun getBasicMarkerBitmap(item: MPItem): Bitmap? {
        return activity?.let { activity ->
            var iconUrl: String? = item.iconUrl
            var color = appContext.getThemeColor(R.attr.colorPrimary)
            item.color?.let { colorString ->
                color = EtColor.fromRgb(colorString).color
            }
            MapUtils.getBasicMarkerBitmap(activity, item, iconUrl, color)
        }
    }

    // Extra points that zoomToBounds includes in the bounding box.
    private var listLngLatPath: ArrayList<LatLng>? = null
    fun getListLngLatPath(): java.util.ArrayList<LatLng>? {
        return listLngLatPath
    }

    fun setListLngLatPath(listLngLatPath: java.util.ArrayList<LatLng>?) {
        this.listLngLatPath = listLngLatPath
    }

    // Counts the point features across all collections and picks the camera move by that count.
    // Above 1, the camera fits the bounds with 100 px padding. Exactly 1, it zooms to 13 and
    // selects that feature. At 0, it centres on lastMarker at zoom 13. Path points enter the
    // bounds but never change the count: with no features and a non-empty path, the camera still
    // goes to lastMarker.
    fun zoomToBounds() {
        val zoomBox = LatLngBounds.Builder()
        var cnt = 0
        var onlyOneFeature: Feature? = null
        for ((key, value) in featureCollections) {
            value?.features()?.forEach {
                val pos = it?.geometry() as? Point
                pos?.coordinates()?.let { coordinates ->
                    zoomBox.include(LatLng(coordinates.get(1), coordinates.get(0)))
                    cnt++
                    onlyOneFeature = it
                }
            }
        }
        listLngLatPath?.let {
            zoomBox.includes(it)
        }
        if (cnt > 1) {
            mapBoxMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(zoomBox.build(), 100), object : MapboxMap.CancelableCallback {
                override fun onFinish() {
                    this@MPItemsMapFragment.hideLoading()
                }

                override fun onCancel() {
                    this@MPItemsMapFragment.hideLoading()
                }
            })
        } else if (cnt == 1) {
            onlyOneFeature?.let { selFeature ->
                mapBoxMap?.cameraPosition = CameraPosition.Builder().zoom(13.0).build()
                hideLoading()
                //show details
                setSelected(selFeature, false)
            }
        } else {
            mapBoxMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(lastMarker, 13.0),
                object : MapboxMap.CancelableCallback {
                    override fun onFinish() {
                        this@MPItemsMapFragment.hideLoading()
                    }
                    override fun onCancel() {
                        this@MPItemsMapFragment.hideLoading()
                    }
                })
        }
    }


    // Returns early while a dialog with this tag is attached, so it never opens twice.
    fun showFilterDialog() {
        val ft = this@MPItemsMapFragment.childFragmentManager.beginTransaction()
        val prev = this@MPItemsMapFragment.childFragmentManager.findFragmentByTag(
            "dialog_mp_filter"
        )
        if (prev != null) {
            return
        }
        MPFilterDialogFragment.newInstance().apply {
            this.isCancelable = false
            this.show(ft, "dialog_mp_filter")
            // Runs the show transaction at once, so the dialog and its window exist to be resized
            // below.
            this@MPItemsMapFragment.childFragmentManager.executePendingTransactions()
            var myLayoutParams = WindowManager.LayoutParams()
            this.dialog?.window?.let { win ->
                myLayoutParams.copyFrom(win.attributes)
                // Uses 60% of the screen width, for example 648 px on a 1080 px wide screen.
                myLayoutParams.width = (this@MPItemsMapFragment.resources.displayMetrics.widthPixels * 0.60).toInt()
                myLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            }
            this.dialog?.window?.attributes = myLayoutParams

        }
    }

    // The order matters: deselectAll clears every flag and the GUID, the info window is shown,
    // selectFeature sets the new flag and GUID, the camera moves, and the refresh pushes the
    // changed flags to the map.
    private fun setSelected(feature: Feature, withAnimation: Boolean = true) {
        deselectAll()
        showBottomInfoWindow(feature)
        selectFeature(feature)

        if (withAnimation) {
            animateCameraToSelection(feature, mapBoxMap?.cameraPosition?.zoom)

        } else {
           setCameraPosition(feature.convertToLatLng(), mapBoxMap?.cameraPosition?.zoom)
        }
        refreshSymbolSources(false)
    }

    private fun selectFeature(feature: Feature) {

        // Matches by GUID against the stored features rather than using the passed feature, which
        // may be a copy from a rendered query, so the flag lands on what refreshSymbolSources
        // re-pushes.
        for ((layerName, value) in featureCollections) {
            value?.features()?.forEach {
                if ((it?.getProperty(PROPERTY_GUID) ==
                            feature.getProperty(PROPERTY_GUID))
                ) {
                    it.properties()?.addProperty(PROPERTY_SELECTED, true)
                    selectedFeatureGuid =
                        it.getNumberProperty(PROPERTY_GUID).toLong()
                }
            }
        }
    }

    private var selectedFeatureGuid: Long? = null
    // Clears the GUID and sets the flag to false on every stored feature; the map changes only on
    // the next refresh.
    private fun deselectAll() {
        selectedFeatureGuid = null
        for ((key, value) in featureCollections) {
            value?.features()?.forEach {
                it?.properties()?.addProperty(PROPERTY_SELECTED, false)
            }
        }
    }

    // A null GUID matches no feature, so this returns null when nothing is selected.
    fun getSelectedFeature() : Feature? {
        for ((layerName, value) in featureCollections) {
            value?.features()?.forEach {
                if (selectedFeatureGuid ==
                            it.getNumberProperty(PROPERTY_GUID).toLong()
                ) {
                    return it
                }
            }

        }
        return null
    }

    // Queries each layer at the screen point and selects the first feature hit; a miss clears the
    // selection, hides the sheet and shrinks the icons.
    private fun handleClickIcon(screenPoint: PointF) {
        var found = false
        for ((layerName, value) in featureCollections) {
            val features =
                mapBoxMap?.queryRenderedFeatures(
                    screenPoint,
                    getLayerIdForLayer(layerName)
                )
            if (features != null && !features.isEmpty()) {
                found = true
                setSelected(features[0])
            }
        }
        if (!found) {
            deselectAll()
            hideBottomInfoWindow()
            refreshSymbolSources(false)
        }
    }

    // Looks the GUID up among the filtered items. When the item is found, the sheet is sized to
    // the map height minus 90 dp, moved from hidden to collapsed, and given a new detail fragment
    // on the back stack. When it is not found, the sheet and the navigation button are hidden.
    public fun showBottomInfoWindow(feature: Feature) {
        var theChosenOneFragment: Fragment? = null
        var guid: Long? =
            feature.getNumberProperty(PROPERTY_GUID)?.toLong()
        mpItemsViewModel.filteredItems.value?.firstOrNull { it.id == guid }?.let { foundItem ->
            theChosenOneFragment = MpItemDetailFragment.newInstance(
                foundItem,
                mpItemsViewModel.basicConf.value,
                mpItemsViewModel.filterConf.value,
                false
            )
        }
        if (theChosenOneFragment != null) {
            bottomSheetFrameLayout.visible(true)
            navigationButton.visible(true)
            bottomSheetFrameLayout.layoutParams.apply {
                height = mapBoxMapView.height - getDp(90)
                bottomSheetFrameLayout.layoutParams = this
            }
            BottomSheetBehavior.from(bottomSheetFrameLayout).apply {
                if(state == BottomSheetBehavior.STATE_HIDDEN) {
                    setState(BottomSheetBehavior.STATE_COLLAPSED)
                }
            }

            this@MPItemsMapFragment.childFragmentManager.beginTransaction().replace(R.id.infoWindowFrameLayout, theChosenOneFragment!!).addToBackStack(null).commit()
        } else {
            bottomSheetFrameLayout.visible(false)
            navigationButton.visible(false)
            removeFragmentsFromBottomInfoWindow()
        }
    }

    // Hiding the sheet triggers the hidden-state callback set up in initMapbox, which also clears
    // the selection.
    fun hideBottomInfoWindow() {
        removeFragmentsFromBottomInfoWindow()
        navigationButton.visible(false)
        BottomSheetBehavior.from(bottomSheetFrameLayout).setState(BottomSheetBehavior.STATE_HIDDEN)
    }

    // Removes every child fragment, including an open filter dialog, since that dialog is shown
    // through the same child manager.
    fun removeFragmentsFromBottomInfoWindow() {
        this@MPItemsMapFragment.childFragmentManager.fragments.forEach { fragment ->
            this@MPItemsMapFragment.childFragmentManager.beginTransaction().remove(fragment).commit()
        }
    }

    fun addFab(context: Context) {
        var params : CoordinatorLayout.LayoutParams? = null
        // A button that is no longer attached to the current container, for example after the view
        // was recreated, is dropped so a new one is inflated.
        if (fab?.parent != frameLayout) {
            fab = null
        }
        if (fab == null) {
            LayoutInflater.from(context).inflate(
                R.layout.layout_fab_add,
                null
            ).let { inflaterView ->
                fab = inflaterView as? FloatingActionButton
                frameLayout?.addView(fab)
                params = fab?.layoutParams as? CoordinatorLayout.LayoutParams
                // Places the button at the bottom right with 16 dp margins.
                params?.gravity = Gravity.BOTTOM or Gravity.RIGHT
                params?.bottomMargin = getDp(16)
                params?.rightMargin = DisplayUtils.dpToPx(16f).toInt()
                params?.leftMargin = DisplayUtils.dpToPx(16f).toInt()
                params?.width = LinearLayout.LayoutParams.WRAP_CONTENT
                params?.height = LinearLayout.LayoutParams.WRAP_CONTENT
                fab?.layoutParams = params

                fab?.setOnClickListener {
                    // When the ADD action requires a login, item creation goes through the login
                    // helper; otherwise it starts at once.
                    val authType = mpItemsViewModel.basicConf.value?.actionsAvailable?.first { it.actionType == MPActionType.ADD }?.authorizationType
                    if (authType == MPAuthorizationType.LOGIN_REQUIRED) {
                        FirebaseAuthUtils.showLoginOrDoFunc(
                            context,
                            this::createItem,
                            navigator
                        )
                    } else {
                        createItem()
                    }
                    fab?.visibility = View.VISIBLE
                }
            }
        }
    }

    fun createItem() {
        // Nothing happens until the filter configuration has loaded; missing slug or title
        // arguments become empty strings.
        mpItemsViewModel.filterConf.value?.let { filterConf ->
            navigator?.navigate(
                MpItemCreateFragment.newInstance(
                    filterConf,
                    arguments?.getString(MPItemsMapFragment.SLUGNAME) ?: "", arguments?.getString(MPItemsMapFragment.TITLE) ?: "",
                   mpItemsViewModel.basicConf.value
                )
            )
        }
    }
}
