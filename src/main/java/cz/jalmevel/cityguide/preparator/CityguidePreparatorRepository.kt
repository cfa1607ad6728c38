package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.c
import cz.jalmevel.et_importer.data.PreparatorRepository
import cz.jalmevel.et_kutils.network.api.ApiResponse
import pl.gumyns.retrofit_progress.ProgressListener

/**
 * Imports the city's content feed (c.preparatorUrl) into the Room database.
 */
class CityguidePreparatorRepository : PreparatorRepository<CityguidePreparatorResponse>() {

    // No other feed address is set anywhere, so the import always takes defaultUrl.
    override val updateContentUrlLiveData: LiveData<String> = MutableLiveData<String>(null)

    override val defaultUrl: String
        get() = c.preparatorUrl

    override val importLiveDataCall: (url: String, progressListener: ProgressListener?) -> LiveData<ApiResponse<CityguidePreparatorResponse>> =
        { url, progressListener -> CityguideClient.instance(progressListener).import(url) }

    /** Adds the feed's rows and refreshes the ones already stored (matched by guid), all in one transaction. */
    override fun saveResponseToDB(response: CityguidePreparatorResponse) {
        val entities = response.entities ?: return
        DB.runInTransaction {
            DB.sectionDao().insertOrUpdate(entities.section)
            DB.controlDao().insertOrUpdate(entities.control)
            DB.optionDao().insertOrUpdate(entities.option)
            DB.itemDao().insertOrUpdate(entities.item)
            DB.attributeDao().insertOrUpdate(entities.attribute)
            DB.dateDao().insertOrUpdate(entities.date)
            DB.contactDao().insertOrUpdate(entities.contact)
        }
    }
}
