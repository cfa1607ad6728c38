package cz.jalmevel.cityguide.utils

import android.view.View
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.et_kutils.defects.Defect

/** Opens the defect in the defect form of the activity that shows [view]. */
fun Defect.navigateToDefectDetail(view: View?) {
    (view?.context as? MainActivity)?.navigator?.navigateToDefect2(this)
}
