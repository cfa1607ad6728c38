package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.model.ItemFull

// Loads the full items for the given guids from the local database.
internal object ItemsEagerLoader : (List<Long>) -> LiveData<List<ItemFull>> {
    /**
     * Implements the function type, so the object itself can serve as a guid-list loader.
     */
    override fun invoke(guids: List<Long>): LiveData<List<ItemFull>> =
        App.database.itemDao().loadByGuids(guids)
}
