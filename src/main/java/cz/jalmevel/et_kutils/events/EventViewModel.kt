package cz.jalmevel.et_kutils.events

import android.location.Location
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The event being written and the location picked for it (LocationPickerFragment posts it).
 */
class EventViewModel : ViewModel() {
    var event: Event = Event()
    val position: MutableLiveData<Location> by lazy { MutableLiveData<Location>() }
}
