package cz.jalmevel.et_kutils.defects

import android.location.Location
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The defect being edited and the location picked for it (LocationPickerFragment posts it).
 */
class DefectViewModel : ViewModel() {
    var defect: Defect = Defect()
    val position: MutableLiveData<Location> by lazy { MutableLiveData<Location>() }
}
