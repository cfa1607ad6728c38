/*
 * Shows a list of dynamic widgets inside an AlertDialog with a title and a cancel button.
 * onCreateDialog runs initAdditional, then inflates the layout and sets up the recycler with an
 * accessibility-aware layout manager and padding. It creates the adapter only if none is kept, and
 * calls loadData before attaching the adapter. Dismissal empties the adapter's model, and pausing
 * dismisses the dialog.
 */
package cz.jalmevel.et_kutils.widgetBase

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.widgetBase.accessibility.EtAccessibilityLinearLayoutManager

abstract class MyBaseDynamicWidgetDialogFragment : DialogFragment(),
    AdapterView.OnItemClickListener {

    protected var recyclerView: RecyclerView? = null
    var layoutManager: RecyclerView.LayoutManager? = null
    /**
     * Kept across dialog re-creation; only onCreateDialog creates it, and only while it is null.
     */
    var adapter: MyDynamicWidgetRecyclerAdapter? = null
        protected set
    open var title: String = ""
    open val accessibilityIsList: Boolean = false

    open fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
        return MyDynamicWidgetRecyclerAdapter(activity!!, MyMapperContext())
    }

    override fun onItemClick(adapterView: AdapterView<*>, view: View, i: Int, l: Long) {

    }

    protected open fun initAdditional() {

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        initAdditional()

        // A recycler still attached to an earlier dialog's layout is dropped before the new layout
        // is inflated.
        if (recyclerView != null && recyclerView!!.parent != null) {
            recyclerView = null
        }

        val inflater = activity!!.layoutInflater
        val layout = inflater.inflate(R.layout.fragment_my_dynamic_base_dialog, null)

        // init recycler view
        recyclerView = layout.findViewById(R.id.recyclerView)
        // A new layout manager is built on each call, but it is installed only if the recycler has
        // none.
        layoutManager = EtAccessibilityLinearLayoutManager(requireContext(), recyclerView!!, accessibilityIsList)
        if (recyclerView?.layoutManager == null) {
            recyclerView?.layoutManager = layoutManager
        }
        // Padding of 20 dp on the left, top and right, with no bottom padding.
        val padding = getDp(20)
        recyclerView?.setPadding(padding, padding, padding, 0)

        if (adapter == null) {
            adapter = createAdapter()
        }

        // Runs after the adapter exists but before it is attached to the recycler view.
        loadData()

        if (recyclerView?.adapter == null) {
            recyclerView?.adapter = adapter
        }

        return initDialog(layout)
    }

    open fun initDialog(layout: View): Dialog {
        // The negative button's handler is empty; the dialog itself closes when the button is
        // pressed.
        return AlertDialog.Builder(activity!!)
            .setTitle(title)
            .setView(layout)
            .setNegativeButton(getAppContext().getString(R.string.cancel)) { dialog, it ->

            }.create()
    }

    open fun loadData() {

    }

    override fun onDismiss(dialog: DialogInterface) {
        // The model is replaced with an empty list before the base dismissal, so a kept adapter
        // starts empty the next time onCreateDialog runs.
        adapter?.model = MyDynamicWidgetListModel()
        super.onDismiss(dialog)
    }

    override fun onPause() {
        // Dismissing on pause also triggers onDismiss, which clears the model.
        dialog?.dismiss()
        super.onPause()
    }
}
