/*
 * Starts the repository import with three callbacks: an error handler that imports pending stack
 * URLs and then runs initAfterImport, a completion handler that marks the database as imported,
 * and the activity's progress listener.
 */
package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository
import kotlinx.coroutines.Job

internal class ImportAndNavigate(
        private val importer: CityguidePreparatorRepository,
        private val act: MainActivity,
        private val activity: MainActivity,
        private val initAfterImport: () -> Job
        ) {
    fun run() {
        importer.import(
                act,
                ImportErrorHandler(activity, initAfterImport),
                ImportCompleteHandler(activity),
                activity.importerProgressListener)
    }
}
