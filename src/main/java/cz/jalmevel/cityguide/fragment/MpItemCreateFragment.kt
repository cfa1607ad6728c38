/*
 * Builds an editor form from fields that live as long as the fragment. onCreate copies the
 * arguments into these fields: the edited item's texts go into the edit widgets, and its position,
 * first date span and category choices go into state fields. showData then rebuilds the whole
 * widget list from that state, and every change calls it again: a toggle, a picked photo, a
 * position, chosen categories or a failed title check. The widget instances are reused, so typed
 * text survives each rebuild. save reads the same widgets and fields back into one MPItem, then
 * creates or edits it depending on whether an item was passed in.
 */
package cz.jalmevel.cityguide.fragment

import android.Manifest
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.mapbox.android.core.location.LocationEngineCallback
import com.mapbox.android.core.location.LocationEngineProvider
import com.mapbox.android.core.location.LocationEngineResult
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.BasicConf
import cz.jalmevel.cityguide.model.Cat
import cz.jalmevel.cityguide.model.Category
import cz.jalmevel.cityguide.model.FilterConf
import cz.jalmevel.cityguide.model.MPItem
import cz.jalmevel.cityguide.model.MpDates
import cz.jalmevel.cityguide.model.MpImage
import cz.jalmevel.cityguide.model.MpLocation
import cz.jalmevel.cityguide.model.MpParent
import cz.jalmevel.cityguide.repository.MPItemsRepository
import cz.jalmevel.cityguide.widget.ImagePickWidget2
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.EternalImagePickerHelper
import cz.jalmevel.et_kutils.EternalImagePickerHelperCallback
import cz.jalmevel.et_kutils.EternalPickerImages
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.toBase64
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.DateFromToWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.IDateFromToWidgetDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import pub.devrel.easypermissions.EasyPermissions
import java.util.Date

/**
 * Creates a marketplace item of a slug, or edits one ([item]): title (required), text, price, the
 * categories (MpCategoryPickerDialog), a date span, the place and the user's position, photos
 * (ImagePickWidget2: the item's photos, then the ones picked, then an empty one to pick another).
 * The saved item goes to the parent (IItemChangedDelegate, the detail), else the screen closes.
 */
class MpItemCreateFragment : BaseDynamicWidgetFragmentV2(false), EasyPermissions.PermissionCallbacks {

    /** The item edited; null for a new one. */
    var item: MPItem? = null

    /** The photos picked, not sent yet. */
    val imagePickerPaths = arrayListOf<Uri>()

    /** The item's photos the user removed. */
    val removedImageUrls = arrayListOf<String>()

    /** The list's categories, checked as the item's. */
    private var filterConf: FilterConf? = null
    /**
     * Only the coordinates are kept here; the place text is read from placeWidget at save, so
     * replacing this value loses no typed place.
     */
    private var location: MpLocation? = null
    /**
     * Null means no date span: the span widget is left out of the list and the item is saved
     * without dates.
     */
    private var dates: MpDates? = null

    /**
     * Held as fields and added again on each showData, so text the user typed stays across
     * rebuilds.
     */
    private val titleWidget = EditTextWidget().apply { hint = appContext.getString(R.string.mp_title); required = true }
    private val textWidget = EditTextWidget().apply {
        hint = appContext.getString(R.string.mp_text)
        singleLine = false
        inputTypeEditText = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
    }
    private val priceWidget = EditTextWidget().apply {
        hint = appContext.getString(R.string.mp_price)
        // Number class without the decimal flag, which fits the whole-number text onCreate writes
        // here.
        inputTypeEditText = InputType.TYPE_CLASS_NUMBER
    }
    private val placeWidget = EditTextWidget().apply { hint = appContext.getString(R.string.mp_place) }
    private val datesWidget = DateFromToWidget().apply {
        delegate = object : IDateFromToWidgetDelegate {
            override fun dateSet(from: Date?, to: Date?) {
                // A date set while the span is switched off leaves it off; only the add/remove
                // button turns the span on.
                if (dates != null) dates = MpDates(from, to)
            }
        }
    }

    private val pickerHelper = EternalImagePickerHelper(this, object : EternalImagePickerHelperCallback {
        override fun onImagesChosen(images: List<EternalPickerImages>?) {
            // Each image with a resized Uri goes to ImagesChosenHandler with the count of picked
            // paths at that moment as its index; images without one are skipped, and the list is
            // rebuilt once after all of them.
            images?.forEach { image -> image.resizedImageUri?.let { ImagesChosenHandler(this@MpItemCreateFragment).invoke(imagePickerPaths.size, it) } }
            showData()
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a TITLE argument the title already set stays.
        sectionTitle = arguments?.getString(TITLE) ?: sectionTitle
        // Only the edit newInstance puts MP_ITEM, so a new item leaves this null.
        item = arguments?.getParcelable(MP_ITEM)
        item?.let {
            titleWidget.textValue = it.title
            textWidget.textValue = it.text
            // Printed with no decimals, e.g. 120.0 gives "120" and 12.6 gives "13".
            priceWidget.textValue = it.price?.let { price -> "%.0f".format(price) }
            placeWidget.textValue = it.location?.place
            location = it.location
            // Only the first span is edited, and save sends back just this one.
            dates = it.dates?.firstOrNull()
            dates?.let { d ->
                d.startDate?.let { date -> datesWidget.calFrom.time = date }
                d.endDate?.let { date -> datesWidget.calTo.time = date }
            }
        }
        // Empty for a new item, so no category starts checked.
        val chosen = item?.categories.orEmpty()
        // Copies every main and subcategory with checked set by membership in the item's ids, e.g.
        // ids [5] against main 2 with subs 5 and 6 marks only sub 5. A missing FILTER_CONF leaves
        // this null, and the category button then does nothing.
        filterConf = arguments?.getParcelable<FilterConf>(FILTER_CONF)?.let { conf ->
            FilterConf(conf.categories?.map { category ->
                Category(category.main?.let { it.copy(checked = it.id in chosen) },
                    category.subCategories?.map { it.copy(checked = it.id in chosen) })
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shown over the detail it edits.
        view.setBackgroundColor(Color.WHITE)
        view.isClickable = true
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.handleBottomNavigation(false)
    }

    override fun showData() {
        // A fresh list built each time from the fields; nothing is patched in place.
        val list = MyDynamicWidgetListModel()
        list.add(titleWidget)
        list.add(textWidget)
        list.add(priceWidget)
        list.add(W.basicButtonWidget().apply {
            title = getString(R.string.mp_categories)
            // Names of the categories chosenCategories counts, comma-separated; a null name shows
            // as empty.
            subtitle = chosenCategories().joinToString(", ") { it.name ?: "" }
            onClickListener = View.OnClickListener {
                filterConf?.let { MpCategoryPickerDialog.newInstance(it).show(childFragmentManager, "dialog_mp_categories") }
            }
        })
        list.add(W.basicButtonWidget().apply {
            iconUrl = "assets://time"
            title = getString(if (dates == null) R.string.mp_dates_add else R.string.mp_dates_remove)
            onClickListener = View.OnClickListener {
                // Switching on takes the widget's current calendars as the span; switching off
                // drops it.
                dates = if (dates == null) MpDates(datesWidget.calFrom.time, datesWidget.calTo.time) else null
                showData()
            }
        })
        if (dates != null) list.add(datesWidget)
        list.add(placeWidget)
        list.add(W.basicButtonWidget().apply {
            iconUrl = "assets://poi"
            title = getString(R.string.mp_my_location)
            // Five decimals in the device locale's number format; no subtitle until a latitude is
            // known.
            subtitle = location?.latitude?.let { "%.5f, %.5f".format(it, location?.longitude) }
            onClickListener = View.OnClickListener { locate() }
        })
        // The item's photos, the picked ones, then one to pick another.
        val images = item?.images.orEmpty().filter { it.url !in removedImageUrls }
        images.forEachIndexed { index, image ->
            list.add(photoWidget(index).apply { imageUrl = image.url })
        }
        imagePickerPaths.forEachIndexed { index, path ->
            list.add(photoWidget(images.size + index).apply { imagePath = path })
        }
        // The trailing empty slot that opens the media picker.
        list.add(ImagePickWidget2(idString = "new").apply {
            paddingTopPx = 8.getDp()
            btnOnClick = View.OnClickListener { pickerHelper.openMediaPicker() }
        })
        list.add(RoundedButtonWidget().apply {
            text = getString(R.string.save)
            fillColor = appContext.getThemeColor(R.attr.colorPrimary)
            textColor = Color.WHITE
            heightPx = 50.getDp()
            widthPx = ViewGroup.LayoutParams.MATCH_PARENT
            roundRadiusPx = 30f.getDp()
            onClickListener = View.OnClickListener { save() }
        })
        w.adapter?.updateData(list)
        w.hideLoading()
    }

    /**
     * The index is the photo's place in the combined order showData builds, so a photo's widget id
     * shifts when an earlier one is removed.
     */
    private fun photoWidget(index: Int) = ImagePickWidget2(idString = "photo$index").apply {
        paddingTopPx = 8.getDp()
        showDelete = true
        delegate = ImagePickerDelegate(this, this@MpItemCreateFragment, index)
    }

    /**
     * A category without subcategories counts through its main entry; one with subcategories
     * counts only those, and its main's checked flag is ignored. For example, main A with no subs
     * and checked, plus main B checked with subs B1 checked and B2 unchecked, gives [A, B1].
     */
    private fun chosenCategories(): List<Cat> = filterConf?.categories.orEmpty().flatMap { category ->
        if (category.subCategories.isNullOrEmpty()) listOfNotNull(category.main) else category.subCategories.orEmpty()
    }.filter { it.checked }

    /** The categories the user chose in MpCategoryPickerDialog. */
    fun cattegoriesChoosen(conf: FilterConf) {
        // Replaces the whole configuration with the one the dialog returns.
        filterConf = conf
        showData()
    }

    /** The user's position, from the device (with the location permission). */
    private fun locate() {
        val ctx = context ?: return
        if (!EasyPermissions.hasPermissions(ctx, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // After a grant, onPermissionsGranted runs locate again.
            EasyPermissions.requestPermissions(this, getString(R.string.location), RC_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
            return
        }
        // Asks only for the last known position and does not wait for a fresh fix, so a device
        // with none shows the no-location toast.
        LocationEngineProvider.getBestLocationEngine(ctx).getLastLocation(object : LocationEngineCallback<LocationEngineResult> {
            override fun onSuccess(result: LocationEngineResult?) {
                val position = result?.lastLocation
                if (position == null) {
                    toast(getString(R.string.mp_no_location))
                    return
                }
                location = MpLocation(latitude = position.latitude, longitude = position.longitude)
                showData()
            }

            override fun onFailure(exception: Exception) {
                toast(getString(R.string.mp_no_location))
            }
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * A grant for any request code retries the lookup; this screen asks only with RC_LOCATION.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) = locate()

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

    /** Sends the item; a title is required. */
    private fun save() {
        // The error is set on the widget, and the rebuild shows it next to the title.
        if (titleWidget.textValue.isNullOrBlank()) {
            titleWidget.error = getString(R.string.mp_title_required)
            showData()
            toast(getString(R.string.mp_title_required))
            return
        }
        // Needed to read the picked Uris for base64 encoding.
        val ctx = requireContext()
        // The title is trimmed and the price is null when it is not a number. The location is
        // always sent, even with nothing in it. Images are the item's photos minus the removed
        // URLs, plus each picked Uri as base64. The parent is the item's own, else one built from
        // SLUGNAME.
        val sent = MPItem(
            id = item?.id,
            title = titleWidget.textValue?.trim(),
            text = textWidget.textValue,
            price = priceWidget.textValue?.toDoubleOrNull(),
            categories = chosenCategories().mapNotNull { it.id },
            dates = dates?.let { listOf(it) },
            location = MpLocation(placeWidget.textValue, location?.latitude, location?.longitude),
            images = item?.images.orEmpty().filter { it.url !in removedImageUrls } +
                imagePickerPaths.map { MpImage(data = toBase64(it, ctx)) },
            parent = item?.parent ?: MpParent(arguments?.getString(SLUGNAME))
        )
        // The presence of an item decides between create and edit.
        val call = if (item == null) MPItemsRepository.createItem(sent) else MPItemsRepository.editItem(sent)
        call.observeOnceWhenFinished(this) {
            if (it.status == Status.LOADING) return@observeOnceWhenFinished w.showLoading()
            w.hideLoading()
            val saved = it.data?.item
            // On failure, or on success with no item in the reply, the form stays as it is.
            if (it.status != Status.SUCCESS || saved == null) return@observeOnceWhenFinished toast(getString(R.string.mp_save_failed))
            toast(getString(R.string.successfully_save))
            val parent = parentFragment as? IItemChangedDelegate
            // A parent IItemChangedDelegate gets the saved item; without one, the screen goes
            // back.
            if (parent != null) parent.changed(saved) else activity?.onBackPressed()
        }
    }

    companion object {
        const val MP_ITEM = "MP_ITEM"
        const val FILTER_CONF = "FILTER_CONF"
        const val SLUGNAME = "SLUGNAME"
        const val TITLE = "TITLE"
        /**
         * A different code from MapBoxMapFragment.RC_LOCATION (1201).
         */
        private const val RC_LOCATION = 1202

        /** A new item of the slug's list; the server says what the list allows ([basicConf]) and refuses the rest. */
        fun newInstance(filterConf: FilterConf, slug: String, title: String, basicConf: BasicConf?) = MpItemCreateFragment().apply {
            arguments = Bundle().apply {
                putParcelable(FILTER_CONF, filterConf)
                putString(SLUGNAME, slug)
                putString(TITLE, title)
            }
        }

        /** The item, to edit. */
        fun newInstance(item: MPItem, filterConf: FilterConf?, basicConf: BasicConf?, title: String) = MpItemCreateFragment().apply {
            arguments = Bundle().apply {
                putParcelable(MP_ITEM, item)
                putParcelable(FILTER_CONF, filterConf)
                // Used at save only when the item has no parent of its own, in which case it is
                // null here too.
                putString(SLUGNAME, item.parent?.slug)
                putString(TITLE, title)
            }
        }
    }
}
