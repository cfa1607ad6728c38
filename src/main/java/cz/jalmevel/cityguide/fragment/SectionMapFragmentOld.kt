/*
 * Shows one section's items as tappable markers on a Mapbox map, optionally with a GPX track line,
 * and opens an item's detail page when its info bubble is tapped. newInstance packs the items,
 * guids, title, color, path and a navigation flag into the arguments. onCreate reads them and
 * posts a one-section list and the GPX path to MapViewModel. initMapbox sets the style, takes the
 * sections and path together and hands them to logic, which builds the sources, layers, click
 * listener and camera. Selection lives as a boolean property on the features in featureCollection,
 * and each change reaches the map by resetting the symbol source's GeoJSON.
 */
package cz.jalmevel.cityguide.fragment

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.View.GONE
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData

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
import com.mapbox.mapboxsdk.style.expressions.Expression.eq
import com.mapbox.mapboxsdk.style.expressions.Expression.get
import com.mapbox.mapboxsdk.style.expressions.Expression.literal
import com.mapbox.mapboxsdk.style.expressions.Expression.match
import com.mapbox.mapboxsdk.style.expressions.Expression.stop
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.Property.ICON_ANCHOR_BOTTOM_RIGHT
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconOffset
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconSize
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC_UI
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.preparator.Item
import cz.jalmevel.cityguide.utils.TextMaker
import cz.jalmevel.cityguide.viewModel.MapViewModel
import cz.jalmevel.et_importer.util.PreparatorUtils
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.navigateFromHeretoB
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.network.experimental.zip

import java.io.File

class SectionMapFragmentOld: MapBoxMapFragment() {

    /**
     * Feature property keys: PROPERTY_SELECTED drives both the marker size and the bubble layer's
     * filter, and PROPERTY_GUID also names each feature's marker image (with a prefix) and bubble
     * image (alone).
     */
    private val PROPERTY_SELECTED = "PROPERTY_SELECTED"
    internal val PROPERTY_TITLE = "PROPERTY_TITLE"
    internal val PROPERTY_GUID = "PROPERTY_GUID"
    internal val PROPERTY_TEXT = "PROPERTY_TEXT"
    internal val PROPERTY_THUMB_IMAGE = "PROPERTY_THUMB_IMAGE"
    private val PROPERTY_IMAGE_ID = "image_id"

    /**
     * The symbol and bubble layers both read SYMBOL_SOURCE_ID, so one feature collection feeds
     * both markers and bubbles.
     */
    private val SYMBOL_SOURCE_ID = "SYMBOL_SOURCE_ID"
    private val LINE_SOURCE_ID = "LINE_SOURCE_ID"
    private val SYMBOL_LAYER_ID = "SYMBOL_LAYER_ID"
    private val LINE_LAYER_ID = "LINE_LAYER_ID"
    private val BUBBLE_LAYER_ID = "BUBBLE_LAYER_ID"
    /**
     * Prefix for marker image names; setUpSymbolLayer rebuilds the same name from the guid
     * property, so guid 42 gives "map-marker-42" in both places.
     */
    private val MAP_MARKER = "map-marker-"

    /**
     * Features behind symbolSource; selection flags are written into their properties, and
     * refreshSymbolSource pushes this same collection back into the source.
     */
    var featureCollection: FeatureCollection? = null
    /**
     * Bubble views keyed by item title, created on the first addBubble call; a second item with
     * the same title replaces the earlier entry.
     */
    var viewMap: HashMap<String, View>? = null
    var symbolSource: GeoJsonSource? = null
    /**
     * Set from SHOW_NAVIGATION; when true, onCreateOptionsMenu adds the navigate item.
     */
    var showNavig: Boolean = false
    /**
     * Filled in onPause; logic applies it instead of fitting the camera, so a map drawn again
     * keeps the user's view.
     */
    var camPos:CameraPosition? = null
    /**
     * The sections last handed to logic; saved in onSaveInstanceState and read back in onCreate.
     */
    var last: List<SectionFull>? = null

    /**
     * Scoped to this fragment; initMapbox reads filteredStaff and gpxPath from it together.
     */
    val mapViewModel by viewModels<MapViewModel>()

    companion object {
        const val SECTION_COLOR = "SECTION_COLOR"
        const val ITEM_FULL = "ITEM_FULL"
        const val ITEM_GUIDS = "ITEM_GUIDS"
        const val SECTION_TITLE = "SECTION_TITLE"
        const val SHOW_NAVIGATION = "SHOW_NAVIGATION"
        const val PATH = "PATH"
        // ITEM_GUIDS is always written: the given guids if any, else the guids of items, else an
        // empty array when both are null.
        fun newInstance(
            items: ArrayList<ItemFull>? = null,
            itemGuids: ArrayList<Long>? = null,
            sectionTitle: String,
            sectionColor: Int?,
            showNavig: Boolean = false,
            path: String? = null
        ): SectionMapFragmentOld {
            val f = SectionMapFragmentOld()
            val bundle = Bundle()

            // A null color falls back to the theme's primaryEtColor, read through appContext.
            bundle.putInt(SECTION_COLOR, sectionColor ?: getThemeColor(appContext, R.attr.primaryEtColor))
            items?.let { bundle.putSerializable(ITEM_FULL, it) }
            itemGuids?.let { bundle.putLongArray(ITEM_GUIDS, it.toLongArray())} ?: run {
                val gg = arrayListOf<Long>()
                items?.forEach { gg.add(it.guid) }
                bundle.putLongArray(ITEM_GUIDS, gg.toLongArray())
            }
            path?.let { bundle.putString(PATH, it) }
            bundle.putString(SECTION_TITLE, sectionTitle)
            bundle.putBoolean(SHOW_NAVIGATION, showNavig)
            f.arguments = bundle
            return f
        }
    }

    override fun onPause() {
        // Taken before super.onPause so the position is kept while the map is still available.
        camPos = mapBoxMap?.cameraPosition
        super.onPause()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // getInt returns 0 for a missing key, so whenever arguments exist this block runs; the
            // dark variant is the color darkened by 12.
            arguments?.getInt(SECTION_COLOR)?.let { sectionColor = it;
                sectionColorDark = ColorsUtils.darken(it, 12)
            }
            arguments?.getString(SECTION_TITLE)?.let { sectionTitle = it }
            arguments?.getBoolean(SHOW_NAVIGATION)?.let { showNavig = it }

            // The as? cast yields null, leaving last unset, when the saved value is not an
            // ArrayList.
            savedInstanceState?.getSerializable("last")?.let { last = it as? ArrayList<SectionFull> }

            mapViewModel.apply {
                // A new LiveData holding exactly one SectionFull replaces filteredStaff; postValue
                // delivers it on the main thread later, not during onCreate.
                filteredStaff = MutableLiveData<List<SectionFull>>().apply {
                    postValue(
                        listOf(SectionFull().apply {
                            // A null ITEM_FULL leaves the section's items unset; an empty list is
                            // assigned as is.
                            val allItems = arguments?.getSerializable(ITEM_FULL) as? ArrayList<ItemFull>
                            allItems?.let {
                                if (it.size > 0) {
                                    it[0].guid
                                    // An item guid of -1 marks the lazy case: the real items are
                                    // loaded from the posted guids, and the section's items are
                                    // replaced, and a map already set up drawn again, each time
                                    // itemsEager emits.
                                    if (it[0].guid == -1L) {
                                        // lazy
                                        arguments?.getLongArray(ITEM_GUIDS)?.let {
                                            mapViewModel.itemGuids.postValue(it.toCollection(ArrayList()))
                                        }
                                        // The fragment itself is the lifecycle owner, so the
                                        // observer is tied to the fragment's lifecycle rather than
                                        // its view.
                                        mapViewModel.itemsEager.observe(this@SectionMapFragmentOld) {
                                            this.items = it
                                            initMapbox(false, null)
                                        }
                                    } else {
                                        // eager
                                        this.items = it
                                    }

                                } else {
                                    this.items = it
                                }
                            }
                        })
                    )
                }

                // An empty string stands in when no PATH was given, so gpxPath always receives a
                // value for initMapbox to pair with filteredStaff.
                gpxPath.postValue(arguments?.getString(PATH) ?: "")
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Shows the toolbar in the section color with the section title, then hides the bottom
     * navigation.
     */
    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.apply {
            showToolbar(sectionColor, sectionTitle, true)
        }
        (activity as MainActivity).handleBottomNavigation(false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Only when showNavig is set; the click reads the current section once and starts
        // navigation to the first item's latitude and longitude, using the section title, and does
        // nothing if either coordinate is null.
        if(showNavig) {
            createMenuItem(
                getString(R.string.navigate), Icon("assets://navigate", getThemeColor(appContext, R.attr.toolbarMenuItemTint)).getDrawable())
            {
                // viewModels here resolves through the same fragment ViewModelStore, so it returns
                // the same MapViewModel instance as the property.
                val mapViewModel by viewModels<MapViewModel>()
                mapViewModel.filteredStaff?.observeOnce { sec ->
                    sec.firstOrNull()?.items?.firstOrNull()?.apply { if (longitude != null && latitude != null && activity != null) { this@SectionMapFragmentOld.navigateFromHeretoB(requireActivity(), latitude!!.toDouble(), longitude!!.toDouble(), sectionTitle) } }
                }
            }
        }
    }
    /**
     * Returns early without a context or a map. The location component is enabled on the current
     * style, then a new style is loaded, and only in its callback are the sections (first) and GPX
     * path (second) taken and drawn by logic.
     */
    override fun initMapbox(first: Boolean, savedStateInstance: Bundle?) {
        if (context == null) return
        if (mapBoxMap == null) return

        mapBoxMap?.getStyle {
            enableLocationComponent(it)
        }

        mapBoxMap?.uiSettings?.isRotateGesturesEnabled = false
        mapBoxMap?.uiSettings?.isAttributionEnabled = false
        mapBoxMap?.uiSettings?.isLogoEnabled = false

        mapBoxMap?.setStyle("mapbox://styles/mapbox/streets-v11") { style ->
            mapViewModel.filteredStaff?.zip(mapViewModel.gpxPath)
                ?.observeOnce { tp ->
                    last = tp.first
                    logic(tp.first, tp.second, style)
                }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stored as an ArrayList so it can be put as Serializable; an unset last is saved as an
        // empty list.
        outState.putSerializable("last", ArrayList(last ?: emptyList()))
        super.onSaveInstanceState(outState)
    }

    /**
     * Builds everything drawn on the map from the first section's items and the GPX file at
     * second. Only marker points count in addedToBound, although track points also widen the
     * bounds. Camera choice: a saved camPos wins; else two or more markers fit the bounds with 100
     * padding; else the view centers at zoom 13 on lastMarker, which is the single marker or the
     * fallback point. For example, one placed item plus a long track still zooms onto that one
     * item.
     */
    fun logic(first: List<SectionFull>?, second: String?, style: Style) {
        val latLngBoundsBuilder: LatLngBounds.Builder = LatLngBounds.Builder()
        var addedToBound = 0
        // used for the camera when fewer than two markers are placed
        var lastMarker: LatLng = LatLng().apply {
            latitude = 49.3088
            longitude = 14.1475
        }
        val sPojos = first
        val path = second
        sPojos?.firstOrNull()?.items?.forEach {
        }

        val pois = ArrayList<Feature>()
        // Only the first section's items are used. An item without both coordinates gets no
        // feature, but its marker image is still added to the style.
        sPojos?.firstOrNull()?.items?.forEach {
            val feature = JsonObject()
            val iconUrl = it.iconUrl

            // The block receives longitude first, then latitude, matching the names used below.
            lets(it.longitude, it.latitude) { long, lat ->
                lastMarker = LatLng(lat.toDouble(), long.toDouble())
                latLngBoundsBuilder.include(lastMarker)
                addedToBound++;

                feature.addProperty(PROPERTY_TITLE, it.title)
                feature.addProperty(PROPERTY_GUID, it.guid.toString())
                feature.addProperty(PROPERTY_TEXT, TextMaker.subtitle(it))
                // With no thumbnail, the icon URL is stored behind a "xxx_" tag; addBubble
                // recognizes that tag and strips its four characters to get the URL back.
                feature.addProperty(PROPERTY_THUMB_IMAGE, it.thumbnailPath?.value ?: "xxx_"+iconUrl)

                val geometry = Point.fromLngLat(long.toDouble(), lat.toDouble())

                pois.add(Feature.fromGeometry(geometry, feature))
            }
           // The image name is MAP_MARKER plus the guid, the same name the symbol layer's
           // expression builds for this feature.
           style.addImage(MAP_MARKER+it.guid, getMarkerBitmap(it, iconUrl))
        }
        featureCollection = FeatureCollection.fromFeatures(pois)
        symbolSource = GeoJsonSource(SYMBOL_SOURCE_ID, featureCollection)
        symbolSource?.let { mapBoxMap?.style?.addSource(it) }

        val geopoints: MutableList<Point> = ArrayList()
        // Only the first track's first segment is read; if the file yields no track or segment,
        // pointsList is null and the line source gets an empty line.
        val pointsList = PreparatorUtils.getGpxFile(path)?.treks?.firstOrNull()?.trekSegments?.firstOrNull()?.trekPoints?.map { it.latitude to it.longitude }
        pointsList?.forEach {
            lets(it.first, it.second) { lat, lng ->
                latLngBoundsBuilder.include(LatLng(lat, lng))
                val point = Point.fromLngLat(lng, lat)
                geopoints.add(point)
            }
        }

        // The line source is added even with no points, so setupLineLayer always finds
        // LINE_SOURCE_ID.
        val lineSource = GeoJsonSource(LINE_SOURCE_ID,
            FeatureCollection.fromFeatures(arrayOf(
                Feature.fromGeometry(LineString.fromLngLats(geopoints)))))
        style.addSource(lineSource)

        // Layers are added in order, each on top of the previous one, so markers draw over the
        // track and bubbles over the markers.
        setupLineLayer()

        setUpSymbolLayer()
        setupBubbleLayer()

        // Registered after the layers exist, since the listener queries BUBBLE_LAYER_ID and
        // SYMBOL_LAYER_ID.
        setupClickListeners()

        camPos?.let { mapBoxMap?.cameraPosition = it } ?:
        if(addedToBound > 1) {
            mapBoxMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build(), 100))
        } else {
            mapBoxMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(lastMarker, 13.0))
        }
    }

    private fun mergeToPin(back: Bitmap, front: Bitmap): Bitmap {
        // The result takes back's size and config; front is placed at move/4 on both axes, where
        // move is half the width difference. Example: back 100 wide and front 60 give move 20 and
        // an offset of 5 pixels.
        val result = Bitmap.createBitmap(back.width, back.height, back.config)
        val canvas = Canvas(result)
        var widthBack = back.width
        var widthFront = front.width
        val move = (widthBack - widthFront) / 2

        canvas.drawBitmap(back, 0f, 0f, null)
        canvas.drawBitmap(front, move/4f, move/4f, null)
        return result
    }

    private fun setupLineLayer() {
        // A fixed-width, fixed-color line over the LINE_SOURCE_ID track.
        val lineLayer = LineLayer(LINE_LAYER_ID, LINE_SOURCE_ID)
        lineLayer.setProperties(
                PropertyFactory.lineWidth(5f),
                PropertyFactory.lineColor(Color.parseColor("#004677"))
            )
        mapBoxMap?.style?.addLayer(lineLayer)
    }

    private fun setUpSymbolLayer() {
        // Overlap is allowed so every marker stays visible, and the bottom anchor puts the pin's
        // base on the coordinate. Size compares PROPERTY_SELECTED as a string: "true" gives 1.5,
        // and anything else, including a feature never selected, gives 1.0.
        val symL = SymbolLayer(SYMBOL_LAYER_ID, SYMBOL_SOURCE_ID)
            .withProperties(
                iconImage(concat(literal(MAP_MARKER), get(PROPERTY_GUID))),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconAnchor("bottom"),
                iconSize(match(
                    Expression.toString(get(PROPERTY_SELECTED)), literal(1.0f), stop("true", 1.5f)
                )))
        mapBoxMap?.style?.addLayer(symL)
    }

    private fun setupBubbleLayer() {
        // Uses the image named by the bare guid, which addBubble registers, and shows only
        // features whose PROPERTY_SELECTED is true, so at most the selected items get a bubble.
        val bubble =
            SymbolLayer(BUBBLE_LAYER_ID, SYMBOL_SOURCE_ID)
                .withProperties(
                    iconImage("{$PROPERTY_GUID}"),
                    PropertyFactory.iconAnchor(ICON_ANCHOR_BOTTOM_RIGHT),
                    iconOffset(arrayOf(150f, getDp(-12f))))
                .withFilter(
                    eq(get(PROPERTY_SELECTED), literal(true))
                );
        mapBoxMap?.style?.addLayer(bubble)
    }

    private fun refreshSymbolSource() {
        // Does nothing until logic has created both the source and the collection.
        if (symbolSource == null || featureCollection == null) return
        symbolSource?.setGeoJson(featureCollection)
    }

    private var mapClickListener: MapboxMap.OnMapClickListener? = null

    fun setupClickListeners() {
        // Any earlier listener is removed before a new one is added, as stated below.
        mapBoxMap?.let { map ->
            // A map drawn again keeps one click listener.
            mapClickListener?.let { map.removeOnMapClickListener(it) }
            mapClickListener = MapboxMap.OnMapClickListener { latLng ->
                val screenPoint = map.projection.toScreenLocation(latLng)
                // The bubble is checked before the marker so a tap on a bubble that overlaps a
                // marker opens the detail page. Returning true marks the click as handled.
                val features = map.queryRenderedFeatures(screenPoint, BUBBLE_LAYER_ID)
                if(!features.isNullOrEmpty()) {
                    handleClickBubble(features[0])
                } else {
                    handleClickIcon(screenPoint)
                }
                true
            }.also { map.addOnMapClickListener(it) }
        }
    }

    /**
     * Handles the click on a bubble.
     *
     * @param feature the feature that is associated with the clicked bubble
     */
    private fun handleClickBubble(feature: Feature) {
        // A missing or non-numeric guid becomes 0, which is still passed to navigateToDetail.
        val ret = try {
            feature.getStringProperty(PROPERTY_GUID).toLong()
        } catch (ex: Exception) {
            0L
        }
        if(activity != null) {
            navigator?.navigateToDetail(guid = ret, color = sectionColor)
        }
    }

    /**
     * Handles the click on an icon.
     *
     * Selects the first rendered symbol under the point, or deselects all when there is none.
     *
     * @param screenPoint the clicked point
     */
    private fun handleClickIcon(screenPoint: PointF) {
        val features = mapBoxMap?.queryRenderedFeatures(screenPoint, SYMBOL_LAYER_ID)
        // An empty area clears every selection and pushes the change so any bubble disappears.
        if(features != null && features.isNotEmpty()) {
            setSelected(features[0])
        } else {
            deselectAll()
            refreshSymbolSource()
        }

    }

    /**
     * Sets a feature selected state.
     *
     * @param feature the feature to be selected.
     */
    private fun setSelected(feature: Feature) {
        // Order matters: flags are cleared first, the bubble image is registered before the
        // feature is flagged so the bubble layer can find it, and refreshSymbolSource finally
        // pushes the new flags to the map.
        deselectAll()
        addBubble(feature)
        selectFeature(feature)

        val zoom = mapBoxMap?.cameraPosition?.zoom
        animateCameraToSelection(feature, zoom)

        refreshSymbolSource()
    }

    /**
     * Marks the features with the same guid as the given feature as selected.
     *
     * @param feature the feature to be selected
     */
    private fun selectFeature(feature: Feature) {
        // Every feature sharing the clicked guid is marked, so duplicate guids are all selected
        // together.
        featureCollection?.features()?.forEach { fea ->
            if(fea.getProperty(PROPERTY_GUID) == feature.getProperty(PROPERTY_GUID)) {
                fea.properties()?.addProperty(PROPERTY_SELECTED, true);
            }
        }
    }

    private fun deselectAll() {
        featureCollection?.features()?.forEach {
            // Writes false on every feature rather than removing the key, so the size match and
            // the bubble filter both fall back.
            it.properties()?.addProperty(PROPERTY_SELECTED, false);
        }
    }

    /**
     * Renders the info window for a feature into a bitmap and adds it to the style under the
     * feature's guid, the name the bubble layer looks up. The thumbnail is hidden for an empty
     * string, drawn as the section-colored icon for a "xxx_" value, or loaded through
     * getImageToLoadByGlide otherwise; a result that is neither Bitmap nor File leaves the image
     * empty.
     */
    fun addBubble(feature: Feature) {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.info_window_layout, null)
        val guid = feature.getStringProperty(PROPERTY_GUID)
        val name = feature.getStringProperty(PROPERTY_TITLE)
        val text = feature.getStringProperty(PROPERTY_TEXT)
        val thumbUrl = feature.getStringProperty(PROPERTY_THUMB_IMAGE)
        view.findViewById<TextView>(R.id.titleTextView).text = name
        view.findViewById<TextView>(R.id.textTextView).text = text
        if(thumbUrl == "") {
            view.findViewById<AppCompatImageView>(R.id.thumbAppCompactImageView).visibility = GONE
        } else {
            // Example: "xxx_abc" becomes "abc" after substring(4).
            if(thumbUrl.startsWith("xxx_")) { // icon url
                view.findViewById<AppCompatImageView>(R.id.thumbAppCompactImageView).setImageDrawable(Icon(
                    thumbUrl.substring(4), sectionColor).getDrawable())
            } else {
                val that = PreparatorUtils.getImageToLoadByGlide(thumbUrl!!)

                if(that is Bitmap) {
                    view.findViewById<AppCompatImageView>(R.id.thumbAppCompactImageView).setImageBitmap(that!!)
                } else if(that is File) {
                    val bmp = BitmapFactory.decodeFile(that!!.absolutePath)
                    view.findViewById<AppCompatImageView>(R.id.thumbAppCompactImageView).setImageBitmap(bmp)
                }

            }
        }

        val bub = MapBoxMapFragment.SymbolGenerator.generate(view)

        mapBoxMap?.style?.addImage(guid, bub)

        if(viewMap == null) {
            viewMap = hashMapOf()
        }
        viewMap?.put(name, view)
    }

    /**
     * Renders an item's pin: a blank thumbnail shows its icon, padded by the RC_UI pin insets in
     * dp; otherwise the loaded thumbnail fills the pin. The frame is tinted with the section
     * color, and the view is turned into the bitmap used as the marker image.
     */
    private fun getMarkerBitmap(item: Item, iconUrl: String?): Bitmap {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.marker_layout, null)

        if(item.thumbnailPath?.value.isNullOrBlank()) {
            view.findViewById<AppCompatImageView>(R.id.imageThumb).setPadding(getDp(RC_UI.iconMapPinInset.left), getDp(RC_UI.iconMapPinInset.top), getDp(RC_UI.iconMapPinInset.right), getDp(RC_UI.iconMapPinInset.bottom))
            view.findViewById<AppCompatImageView>(R.id.imageThumb).setImageDrawable(Icon(iconUrl).getDrawable())
        } else {
            val that = PreparatorUtils.getImageToLoadByGlide(item.thumbnailPath?.value!!)
            if(that is Bitmap) {
                view.findViewById<AppCompatImageView>(R.id.imageThumb).setImageBitmap(that!!)
            } else if(that is File) {
                val bmp = BitmapFactory.decodeFile(that!!.absolutePath)
                view.findViewById<AppCompatImageView>(R.id.imageThumb).setImageBitmap(bmp)
            }
        }
        ImageViewCompat.setImageTintList(view.findViewById<AppCompatImageView>(R.id.markerFrame), ColorStateList.valueOf(sectionColor))
        return MapBoxMapFragment.SymbolGenerator.generate(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
