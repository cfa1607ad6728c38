/*
 * Fetches each new stack URL from the control DAO one at a time and collects the responses. It
 * then writes all collected responses to the database on the IO dispatcher.
 */
package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.CityguidePreparatorResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ImportAllResponses {
    suspend fun run() {
        val responses = arrayListOf<CityguidePreparatorResponse>()
        App.database.controlDao().getNewStackUrls().forEach { url ->
            try {
                responses.add(CityguideClient.instance.importSync(url))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        withContext(Dispatchers.IO) {
            SaveImportedResponses(responses).save()
        }
    }
}
