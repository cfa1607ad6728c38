/*
 * Deferred action that turns a preparator API response into a defect for the given guid. It then
 * opens the defect screen, or shows a short failure toast when no defect could be built.
 */
package cz.jalmevel.cityguide

import android.widget.Toast
import cz.jalmevel.cityguide.preparator.CityguidePreparatorResponse
import cz.jalmevel.cityguide.utils.toDefect
import cz.jalmevel.et_kutils.network.api.ApiResponse

/**
 * Because it implements a function type, an instance can be passed wherever a () -> Unit? callback
 * is expected.
 */
class MainActivityNavigateToDefectAction(val response: ApiResponse<CityguidePreparatorResponse>, val guid: Long, val activity: MainActivity) : (() -> Unit?) {

    override fun invoke() {
        val defect = response.toDefect(guid)
        if (defect != null)
            activity.navigator.navigateToDefect2(defect)
        else
            Toast.makeText(activity, activity.getString(R.string.load_defect_failed), Toast.LENGTH_SHORT).show()
    }

}
