/*
 * Import error callback that blocks the calling thread until every new stack URL is imported and
 * saved. It then reports the error to the activity and runs initAfterImport.
 */
package cz.jalmevel.cityguide

import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking

internal class ImportErrorHandler(private val activity: MainActivity, private val initAfterImport: () -> Job) : (Int?, String?) -> Unit {
    override fun invoke(errorCode: Int?, errorMsg: String?) {
        runBlocking {
            ImportAllResponses().run()
        }
        activity.handleXmlError(errorCode, errorMsg)
        initAfterImport()
    }
}
