/*
 * Shows a debug log chosen in a picker, one text row per line, and offers a menu action that
 * clears that log. showData builds the model with the picker first and loads the first log type.
 * showWidgetsForLogType swaps the line rows in that same model and pushes it to the adapter, while
 * shownLogType stops the picker's repeated callbacks from reloading the same log.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.DebugLogManager
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.TextPickerWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

class LoggerFragment : BaseDynamicWidgetFragmentV2() {
    /**
     * Assigned only in showData, and the clean menu action reads it, so showData must have run
     * before that action.
     */
    lateinit var selector: TextPickerWidget<String, String>
    private var shownLogType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = appContext.getString(R.string.logger_fragment_title)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        createCapitalTextMenuItem(appContext.getString(R.string.clean)) {
            // Maps the selected filename back to its log type; first throws NoSuchElementException
            // when no type has that filename.
            val type=DebugLogManager.Type.values().first { it.filename == selector.selectedItem }
            DebugLogManager.clearLog(type)
            // Reuses the adapter's current model, so the picker stays and only the rows are
            // rebuilt from the now cleared log.
            w.adapter?.model?.let { showWidgetsForLogType(type.filename, it) }
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.showToolbar(
            0,
            sectionTitle,
            true
        )
        (activity as MainActivity).handleBottomNavigation(false)
    }

    fun showWidgetsForLogType(filename: String, model: MyDynamicWidgetListModel){
        shownLogType = filename
        val log=DebugLogManager.readLogs(filename)
        model.removeAll { it is TextWidget }
        log.forEach { line->
            model.add(TextWidget().apply {
                text = line
            })
        }
        w.adapter?.updateData(model)
    }

    override fun showData() {
        val model=MyDynamicWidgetListModel()
        // Each type becomes a filename-to-filename pair, so the picker's key and label are both
        // the filename, which is what the clean action matches.
        val types=DebugLogManager.Type.values().map { it.filename to it.filename }

        selector = TextPickerWidget<String, String>().apply {
            title = appContext.getString(R.string.log_type)
            paddingTopPx = getDp(2)
            paddingLeftPx = getDp(8)
            paddingRightPx = getDp(8)
            paddingBottomPx = getDp(2)
            onSelected = { type ->
                // The picker reports its selection again on each rebind (updateData): only another type reloads.
                if (type != shownLogType) showWidgetsForLogType(type, model)
            }
            texts = types.toMap()
        }

        model.add(selector)

        // For pairs ("a","a"),("b","b") this loads "a" first; first throws if there are no types.
        showWidgetsForLogType(types.first().first, model)

        w.adapter?.updateData(model)
    }
}
