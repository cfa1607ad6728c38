/*
 * Displays the new-events filter tree as a list of widgets in a non-cancelable alert dialog, and
 * saves the chosen filters when OK is pressed. loadData binds the view models shared with the
 * parent fragment and then calls showData. showData clears the tree once and re-renders the list
 * on every tree update. The OK handler stores the active filters in CityguidePrefs and posts the
 * stored result to the events view model.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.filters.FilterTree
import cz.jalmevel.cityguide.filters.FilterUsage
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.viewModel.NewEventsViewModel
import cz.jalmevel.cityguide.viewModel.SectionViewModel
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.widgetBase.MyBaseDynamicWidgetDialogFragment
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel

class NewEventsFilterDialog : MyBaseDynamicWidgetDialogFragment() {

    override var title = appContext.getString(R.string.new_events_filter_dialog_title)
    override val accessibilityIsList : Boolean get() = true
    /**
     * Scoped to the parent fragment, so the dialog edits the same filter tree as its host. It
     * stays null when there is no parent, and then every use below does nothing.
     */
    private var sectionViewModel : SectionViewModel? = null

    private var eventsViewModel : NewEventsViewModel? = null
        /**
         * Both buttons are assigned only in the show listener, so enabling them in showData has no
         * effect until the dialog has been shown.
         */
        var cancelButton: Button? = null
        var okButton : Button? = null

    override fun loadData()
    {
        super.loadData()

        parentFragment?.let {
            sectionViewModel = ViewModelProvider(it).get(SectionViewModel::class.java)
            eventsViewModel = ViewModelProvider(it).get(NewEventsViewModel::class.java)
        }

        showData()
    }

    override fun initDialog(layout: View): Dialog {
        val dialog: AlertDialog =
            AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), null)
                .setNegativeButton(getString(R.string.cancel), null)
                .create()

        // The buttons exist only once the dialog is shown. Replacing the positive button's click
        // listener stops AlertDialog from dismissing by itself, which is why dismiss is called
        // explicitly.
        dialog.setOnShowListener {
            okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)

            okButton?.setOnClickListener {
                sectionViewModel?.filterTree?.observe(this, Observer { tree ->
                    val key = tree.getActiveFiltersString()
                    // Values from all groups are merged into one set, so a value that appears in
                    // two groups is stored once.
                    val values = tree.getActiveFiltersGrouped().flatMap { el -> el.second }.map { f -> f.valueLowerCase }.toSet()

                    // When no filter is active, nothing is saved, but the dialog still closes.
                    if (key.isNotBlank() && values.isNotEmpty()) {
                        CityguidePrefs.addNewEventsFilter(key, values)
                        eventsViewModel?.filters?.postValue(CityguidePrefs.newEventsFilter)
                    }

                    dialog.dismiss()
                })
            }
        }

        return dialog
    }

    fun showData() {
        // the filter tree is cleared only on its first emission
        var resetFilter = true
        sectionViewModel?.filterTree
            ?.observe(this, Observer { tree ->
                if (resetFilter) {
                    // Setting an empty value set means each dialog starts with no filters
                    // selected. Later emissions keep the user's choices.
                    tree.updateFromValuesSet(setOf())
                    resetFilter = false
                }

                okButton?.isEnabled = true
                cancelButton?.isEnabled = true

                val widgets = MyDynamicWidgetListModel()
                widgets.addAll(tree.renderToWidgets(FilterUsage.NEW_EVENTS))
                adapter?.updateDataUsingDiff(widgets)
            })
    }

    companion object {
        fun newInstance(): NewEventsFilterDialog = NewEventsFilterDialog()
    }
}
