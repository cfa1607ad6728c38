package cz.jalmevel.et_kutils.events

import android.location.Location
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cz.jalmevel.et_kutils.DefaultFormFragment
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.DateFromToWidget

// No companion object: subclasses are made as `object : DefaultEventsFragment(this, ...)` inside
// a fragment, where a companion would take the place of that `this`.
private const val BUNDLE_EVENT = "BUNDLE_EVENT"
private const val RC_LOCATION = 125

/**
 * The new-event form of a fragment (which forwards its lifecycle here). The subclass sends the
 * event, reads the current location (ending in handleRecievedLocation) and opens the location
 * picker (which posts to eventViewModel.position).
 */
abstract class DefaultEventsFragment(
    fragment: Fragment,
    w: BaseWidgetProvider2,
    val categories: Map<String, String>
) : DefaultFormFragment(fragment, w, RC_LOCATION) {
    val eventViewModel: EventViewModel by lazy { ViewModelProvider(fragment).get(EventViewModel::class.java) }

    open val widgetFactory = EventWidgetFactory()

    private var pickedIndex = 0

    abstract fun send(event: Event, sended: (Boolean) -> Unit)

    // a picked slot is replaced, the empty last one appended
    override fun onImagePicked(path: String) {
        val e = eventViewModel.event
        if (pickedIndex < e.imagePaths.size) {
            e.imagePaths[pickedIndex] = path
            e.thumbnailPaths[pickedIndex] = path
        } else {
            e.imagePaths.add(path)
            e.thumbnailPaths.add(path)
        }
    }

    fun onActivityCreated(savedInstanceState: Bundle?) {
        pickerHelper?.loadInstanceState(savedInstanceState)
        (savedInstanceState?.getSerializable(BUNDLE_EVENT) as? Event)?.let { eventViewModel.event = it }
        eventViewModel.position.observe(fragment.viewLifecycleOwner, Observer { handleRecievedLocation(it) })
        // a new event starts at the user's position
        if (eventViewModel.event.lat == null) {
            requestLocation()
        }
    }

    fun onSaveInstanceState(outState: Bundle) {
        pickerHelper?.saveInstanceState(outState)
        outState.putSerializable(BUNDLE_EVENT, eventViewModel.event)
    }

    /**
     * Never consumes the back press.
     */
    fun onBackPressed(): Boolean = false

    override fun showData() {
        val e = eventViewModel.event
        val f = widgetFactory
        val model = MyDynamicWidgetListModel()
        model.addAll(f.getPickerWidgets(e, { index ->
            pickedIndex = index
            showPhotoSelector()
        }))
        model.add(f.getEventTitleWidget(e))
        model.add(f.getCategoryWidget(e, categories))
        model.add(f.getDescriptionWidget(e))
        // the form is built anew on each photo or place: the new date widget keeps the dates picked
        model.add(f.getDateFromToWidget(e).also { d ->
            if (d is DateFromToWidget) {
                e.dateFrom?.let { d.calFrom.time = it }
                e.dateTo?.let { d.calTo.time = it }
            }
        })
        model.add(f.getWhereWidget(e, { showLocationPicker() }))
        model.add(f.getPlaceNoteWidget(e))
        model.add(f.getUrlWidget(e))
        model.add(f.getEmailWidget(e))
        model.add(f.getPhoneWidget(e))
        model.add(f.getSendButton({ sendEvent() }))
        w.adapter?.updateData(model)
    }

    /** The looked-up address of the position is the event's place. */
    override fun setPosition(location: Location): (String?) -> Unit {
        val e = eventViewModel.event
        e.lat = location.latitude
        e.lng = location.longitude
        return { e.place = it }
    }

    private fun sendEvent() {
        val e = eventViewModel.event
        if (!e.isAllSet()) {
            fragment.context?.showOkDialog(fragment.getString(R.string.send_kutils), fragment.getString(R.string.event_incomplete_kutils))
            return
        }
        send(e) { }
    }
}
