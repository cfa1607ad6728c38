/*
 * Import completion callback that ignores the response and only sets the activity's dbImpoted
 * flag, which InitAfterImport later resets to false.
 */
package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.preparator.CityguidePreparatorResponse

internal class ImportCompleteHandler(private val activity: MainActivity) : (CityguidePreparatorResponse) -> Unit {
    override fun invoke(response: CityguidePreparatorResponse) {
        activity.dbImpoted = true
    }
}
