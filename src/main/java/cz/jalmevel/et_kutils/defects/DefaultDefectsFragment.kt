package cz.jalmevel.et_kutils.defects

import android.location.Location
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cz.jalmevel.et_kutils.DefaultFormFragment
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import java.util.Date
import java.util.TreeMap

// No companion object: subclasses are made as `object : DefaultDefectsFragment(this, ...)` inside
// a fragment, where a companion would take the place of that `this`.
private const val BUNDLE_DEFECT = "BUNDLE_DEFECT"
private const val RC_LOCATION = 124

/**
 * The defect form of a fragment (which forwards its lifecycle here): a new defect, a draft or a
 * defect read from the server (not editable). The subclass sends the defect, reads the current
 * location (ending in handleRecievedLocation) and opens the location picker (which posts to
 * viewModel.position). A defect left unsent is kept in DefectsPrefs as a draft.
 */
abstract class DefaultDefectsFragment(
    fragment: Fragment,
    w: BaseWidgetProvider2,
    val categories: TreeMap<String, String>,
    val hasEmail: Boolean
) : DefaultFormFragment(fragment, w, RC_LOCATION) {
    val viewModel: DefectViewModel by lazy { ViewModelProvider(fragment).get(DefectViewModel::class.java) }

    open val widgetFactory = DefectWidgetFactory()

    private var sent = false

    abstract fun send(defect: Defect, sended: (sended: Boolean) -> Unit)

    // the defect given in the arguments (a draft or one from the server), then the picker
    override fun onCreate() {
        fragment.arguments?.getString(BUNDLE_DEFECT)?.let { json ->
            DefectConvertors().defectsFromJson(json)?.firstOrNull()?.let { viewModel.defect = it }
        }
        super.onCreate()
    }

    // the defect keeps the path of the resized copy
    override fun onImagePicked(path: String) {
        viewModel.defect.imagePath = path
        viewModel.defect.thumbnailPath = path
    }

    fun onActivityCreated(savedInstanceState: Bundle?) {
        pickerHelper?.loadInstanceState(savedInstanceState)
        savedInstanceState?.getString(BUNDLE_DEFECT)?.let { json ->
            DefectConvertors().defectsFromJson(json)?.firstOrNull()?.let { viewModel.defect = it }
        }
        viewModel.position.observe(fragment.viewLifecycleOwner, Observer { handleRecievedLocation(it) })
        // a new defect starts at the user's position
        if (viewModel.defect.editable && viewModel.defect.lat == null) {
            requestLocation()
        }
    }

    fun onSaveInstanceState(outState: Bundle) {
        pickerHelper?.saveInstanceState(outState)
        outState.putString(BUNDLE_DEFECT, DefectConvertors().defectsToJson(listOf(viewModel.defect)))
    }

    /**
     * Keeps an unsent defect with some content as a draft. Never consumes the back press.
     */
    fun onBackPressed(): Boolean {
        val d = viewModel.defect
        if (!sent && d.editable && (!d.title.isNullOrBlank() || d.desc.isNotBlank() || d.imagePath != null)) {
            DefectsPrefs.saveInCompleteDefect(d)
        }
        return false
    }

    override fun showData() {
        val d = viewModel.defect
        val f = widgetFactory
        val model = MyDynamicWidgetListModel()
        model.add(f.getPickerWidget(d, { showPhotoSelector() }))
        model.add(f.getDefectTitleWidget(d))
        model.add(if (d.editable) f.getCategoryWidget(d, categories) else f.getCategoryTextWidget(d))
        model.add(f.getDefectDescriptionWidget(d))
        if (!d.editable) model.add(f.getWhenWidget(d))
        model.add(f.getWhereWidget(d, { showLocationPicker() }, showLocation = true))
        if (hasEmail) model.add(f.getDefectEmailWidget(d))
        model.addAll(f.getCommentsWidget(d))
        if (d.editable) model.add(f.getSendButton({ sendDefect() }))
        w.adapter?.updateData(model)
    }

    /** The looked-up address of the position is the defect's address. */
    override fun setPosition(location: Location): (String?) -> Unit {
        val d = viewModel.defect
        d.lat = location.latitude
        d.lng = location.longitude
        return { d.address = it }
    }

    private fun sendDefect() {
        val d = viewModel.defect
        if (d.title.isNullOrBlank() || d.desc.isBlank() || d.category == null || d.lat == null || d.lng == null ||
            d.address == null || d.imagePath == null) {
            fragment.context?.showOkDialog(fragment.getString(R.string.send_kutils), fragment.getString(R.string.defect_incomplete_kutils))
            return
        }
        d.time = Date().toString(FormatterUtils.FMT_DD_MM_YYYY_HH_MM_SS)
        send(d) { sended ->
            if (sended) sent = true
        }
    }
}
