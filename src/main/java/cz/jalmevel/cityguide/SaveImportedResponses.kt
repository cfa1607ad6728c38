/*
 * Writes each imported response to the database in list order, using a new repository for every
 * response. An empty list writes nothing.
 */
package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository
import cz.jalmevel.cityguide.preparator.CityguidePreparatorResponse

internal class SaveImportedResponses(private val responses: List<CityguidePreparatorResponse>) {
    fun save() = responses.forEach { resp ->
        CityguidePreparatorRepository().saveResponseToDB(resp)
    }
}
