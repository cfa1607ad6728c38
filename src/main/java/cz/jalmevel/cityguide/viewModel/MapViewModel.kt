package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.et_kutils.network.experimental.switchMap

/**
 * The old section map's data (SectionMapFragmentOld): its items as one section, the items of
 * [itemGuids] read from the database when the section's items are to be loaded, and a GPX track.
 */
class MapViewModel : ViewModel() {
    var filteredStaff: MutableLiveData<List<SectionFull>>? = null

    val itemGuids = MutableLiveData<List<Long>>()

    val itemsEager: LiveData<List<ItemFull>> by lazy { switchMap(itemGuids) { App.database.itemDao().loadByGuids(it) } }

    val gpxPath = MutableLiveData<String>()
}
