/*
 * Wipes every table of the app database, then imports data from the test variant of the preparator
 * URL. The import is launched in GlobalScope on the main thread, so invoke returns without waiting
 * for it and the import is not tied to the fragment's lifecycle.
 */
package cz.jalmevel.cityguide.fragment

import android.widget.Toast
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository
import cz.jalmevel.cityguide.preparator.CityguidePreparatorResponse
import cz.jalmevel.et_importer.data.PreparatorRepository
import cz.jalmevel.et_kutils.appContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ClearDatabaseCoroutine(private val fragment: SettingsFragment) {

    suspend operator fun invoke() {
        App.database.clearAllTables()

        GlobalScope.launch(Dispatchers.Main) {
            // Import from the test variant of the preparator output
            val testUrl = c.preparatorUrl.replace("output", "test/output")
            Toast.makeText(
                appContext,
                appContext.getString(R.string.importing) + " " + testUrl,
                Toast.LENGTH_SHORT
            ).show()

            val preparatorRepository: PreparatorRepository<CityguidePreparatorResponse> = CityguidePreparatorRepository()

            // The fragment's activity is read only when this coroutine runs, so the fragment must
            // still be attached then or requireActivity throws.
            preparatorRepository.importCustomUrl(
                testUrl, fragment.requireActivity(),
                ImportCallbackForTestUrl(
                    fragment
                ), onSuccess = { }
            )
        }

    }
}
