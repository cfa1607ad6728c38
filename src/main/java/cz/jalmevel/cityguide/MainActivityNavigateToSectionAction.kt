/*
 * Deferred action that opens a section through the activity's navigator, or shows an
 * unavailable-content toast when no section was given.
 */
package cz.jalmevel.cityguide

import android.widget.Toast
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.et_kutils.appContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainActivityNavigateToSectionAction(val sec: SectionBrief?, val activity: MainActivity): (() -> Unit?) {
    override fun invoke() {
        if (sec == null) {
            val toast = Toast.makeText(appContext, appContext.getString(R.string.unavailable_content_this), Toast.LENGTH_SHORT)
            toast.show()
            toast.show()
        } else
            GlobalScope.launch(Dispatchers.Default) {
                activity.navigator.navigate(sec)
            }
    }
}
