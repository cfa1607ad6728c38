/*
 * Imports data from a given diff URL and tells the user how it went. A toast first announces the
 * URL. The import's result callback then hides the fragment's loading indicator and shows either
 * an error dialog or a done toast.
 */
package cz.jalmevel.cityguide.fragment

import android.widget.Toast
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository
import cz.jalmevel.cityguide.preparator.CityguidePreparatorResponse
import cz.jalmevel.et_importer.data.PreparatorRepository
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.showOkDialog

class ImportDiffUrlCoroutine(private val testDiffUrl: String, private val fragment: SettingsFragment) {

    suspend operator fun invoke() {
        Toast.makeText(
            appContext,
            appContext.getString(R.string.updating_from_STRING_ARG, testDiffUrl),
            Toast.LENGTH_SHORT
        ).show()

        val preparatorRepository: PreparatorRepository<CityguidePreparatorResponse> = CityguidePreparatorRepository()

        // onSuccess is empty, and no progress is reported.
        preparatorRepository.importCustomUrl(
            testDiffUrl, fragment.requireActivity(),
            { errCode, err ->
                fragment.hideLoading()
                // Either signal counts as failure. For example, an errCode of null with an err of
                // "  " is treated as success, because blank text is ignored.
                if (errCode != null || !err.isNullOrBlank()) {
                    fragment.activity?.showOkDialog(
                        appContext.getString(R.string.xml_error_INT_ARG, errCode), err.toString()
                    )
                } else {
                    Toast.makeText(
                        appContext,
                        appContext.getString(R.string.updating_done),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }, onSuccess = { }
        )
    }
}
