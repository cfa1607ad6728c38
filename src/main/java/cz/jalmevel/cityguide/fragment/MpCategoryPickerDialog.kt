/*
 * Shows a dialog that lists the categories and subcategories of a FilterConf, passed in the
 * fragment arguments, as rows; when OK is pressed it hands the edited configuration back to the
 * parent MpItemCreateFragment. onCreateDialog inflates the layout and wires the recycler view,
 * layout manager and adapter, then calls loadData, which rebuilds the row list through showData.
 * Toggling a row writes its checked flag into filterConf, and the positive button passes that same
 * filterConf to cattegoriesChoosen. A category without subcategories becomes one checkable row,
 * while a category with subcategories gets a plain heading followed by one checkable row per
 * subcategory.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import cz.jalmevel.cityguide.model.FilterConf
import cz.jalmevel.cityguide.widget.MPFilterRowWidget
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.MyBaseDynamicWidgetDialogFragment
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.accessibility.EtAccessibilityLinearLayoutManager
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

class MpCategoryPickerDialog: MyBaseDynamicWidgetDialogFragment() {

    companion object {
        const val FILTER_CONF = "FILTER_CONF"

        /**
         * The configuration travels through the arguments Bundle so that showData can read it back
         * under FILTER_CONF.
         */
        fun newInstance(filterConf: FilterConf): MpCategoryPickerDialog {
            val f = MpCategoryPickerDialog()
            val b = Bundle()
            b.putParcelable(FILTER_CONF, filterConf)
            f.arguments = b
            return f
        }
    }

    /**
     * Assigned only in showData, from the arguments; its checked flags are what the rows edit and
     * what the OK button returns.
     */
    var filterConf: FilterConf? = null

    override var title = "Výběr kategorií"

    /**
     * Rebuilds the rows after the base class's own loading; onCreateDialog calls this before the
     * adapter is attached to the recycler view.
     */
    override fun loadData() {
        super.loadData()
        showData()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        initAdditional()

        if (recyclerView?.parent != null) {
            recyclerView = null
        }

        val inflater: LayoutInflater = requireActivity().layoutInflater
        val layout: View = inflater.inflate(R.layout.fragment_my_dynamic_base_dialog, null, false)

        recyclerView = layout.findViewById(R.id.recyclerView)

        layoutManager = EtAccessibilityLinearLayoutManager(context = requireContext(), recyclerView = recyclerView!!, accessibilityItemList = accessibilityIsList)

        // Assigns the manager only when none is set, so a manager already on the view is kept.
        if (recyclerView?.layoutManager == null) {
            recyclerView?.layoutManager = layoutManager
        }

        val padding = getDp(0)
        recyclerView?.setPadding(padding, padding, padding, 0)

        if (adapter == null) {
            adapter = this.createAdapter()
        }

        // This must come after the adapter exists, because showData pushes its model through
        // adapter?.updateData, which does nothing while the adapter is null.
        loadData()

        if (recyclerView?.adapter == null) {
            recyclerView?.adapter = adapter
        }

        return initDialog(layout)
    }

    override fun initDialog(layout: View): Dialog {

        // The positive button forwards filterConf only if it was loaded and the parent fragment is
        // an MpItemCreateFragment; otherwise the click only closes the dialog.
        val dialog = AlertDialog.Builder(requireContext())
            .setView(layout)
            .setPositiveButton(getAppContext().getString(R.string.ok)
            ) { _, _ ->

                filterConf?.let {
                    (this.parentFragment as? MpItemCreateFragment)?.cattegoriesChoosen(
                        it
                    )
                }
            }
            .create()

        return dialog
    }

    fun showData() {
        println("XXX init dialog showData")
        val localModel = MyDynamicWidgetListModel()

        // Reloaded from the arguments on each call, before any rows are built from it.
        filterConf = arguments?.getParcelable(FILTER_CONF)

        filterConf?.categories?.forEach { cat ->
            val catData = cat.main
            val subCategories = cat.subCategories
            // A category with no subcategories is itself checkable, falling back to id "-1" when
            // its main data or id is null; otherwise only a non-checkable heading is added and the
            // main flag is driven by the children.
            if (subCategories.isNullOrEmpty()) {
                localModel.add(MPFilterRowWidget(cat.main?.id ?: "-1").apply {
                    setBackgroundColor(getThemeColor(getAppContext(), cz.jalmevel.cityguide.R.attr.primaryEtColor))
                    setTextColor(getETColor(getAppContext(), cz.jalmevel.cityguide.R.color.white))
                    val catTitle = catData?.name ?: ""
                    setText(catTitle)
                    setChecked(catData?.checked ?: false)
                    setTintColor(getETColor(getAppContext(), cz.jalmevel.cityguide.R.color.white))
                    setOnCheckedChanges { widget, isChecked ->
                        catData?.checked = isChecked
                    }
                })
            } else {
                val catTitle = catData?.name ?: ""
                localModel.add(TextWidget().apply {
                    setText(catTitle)
                    setPaddingLeftPx(getDp(24))
                    setTextSize(getDp(18f))
                    setTextColor(getETColor(getAppContext(), cz.jalmevel.cityguide.R.color.white))
                    setBackgroundColor(getThemeColor(getAppContext(), cz.jalmevel.cityguide.R.attr.primaryEtColor))
                })
            }
            // Yields rows only when subcategories is non-empty; each row's toggle updates its
            // subcategory and then recomputes the main category's flag.
            cat.subCategories?.forEach { d ->
                val w = MPFilterRowWidget(d.id ?: "-1")
                w.setText(d.name ?: "")
                w.setChecked(d.checked)
                w.setTintColor(getThemeColor(getAppContext(), cz.jalmevel.cityguide.R.attr.primaryEtColor))
                // The subcategory is found again in filterConf by matching ids. Example: with A
                // and B both unchecked, checking A sets A and the main flag to true, and
                // unchecking A makes any() false and clears the main flag.
                w.setOnCheckedChanges { widget, isChecked ->
                    filterConf?.categories?.firstOrNull { it?.main?.id == catData?.id }?.subCategories?.firstOrNull { it.id == d.id }?.checked = isChecked
                    // the main category is checked while any of its subcategories is
                    catData?.checked = filterConf?.categories?.firstOrNull { it?.main?.id == catData?.id }?.subCategories?.any { it.checked } ?: false
                }
                localModel.add(w)
            }
        }

        // Replaces the adapter's whole data set with the newly built model.
        adapter?.updateData(localModel)
    }

    override fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
        return MyDynamicWidgetRecyclerAdapter(requireContext(), MyMapperContext())
    }
}
