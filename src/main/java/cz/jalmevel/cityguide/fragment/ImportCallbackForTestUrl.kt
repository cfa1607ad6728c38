package cz.jalmevel.cityguide.fragment

import android.widget.Toast
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.showOkDialog

/** The end of the test feed's import (ClearDatabaseCoroutine): an error code or message is shown, else "done". */
class ImportCallbackForTestUrl(private val fragment: SettingsFragment) : (Int?, String?) -> Unit {
    override fun invoke(errCode: Int?, err: String?) {
        fragment.hideLoading()
        if (errCode != null || !err.isNullOrBlank()) {
            fragment.activity?.showOkDialog(appContext.getString(R.string.xml_error_INT_ARG, errCode), err.toString())
        } else {
            Toast.makeText(appContext, appContext.getString(R.string.updating_done), Toast.LENGTH_SHORT).show()
        }
    }
}
