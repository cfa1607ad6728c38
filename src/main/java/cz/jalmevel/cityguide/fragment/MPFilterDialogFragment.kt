/*
 * Shows a dialog of filter categories, each as a header row followed by switchable child rows,
 * pinned to the top-right of the window and closed by a left-to-right fling. onCreateDialog
 * inflates the layout, attaches the RecyclerView, layout manager and adapter, then calls loadData,
 * which reads the parent fragment's FilterConf and hands it to showData to build the widget list.
 * Toggling a header copies its state to every child, and toggling a child recomputes the header.
 * Each toggle changes the shared FilterConf in place and posts it back to the parent's view model.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.FilterConf
import cz.jalmevel.cityguide.widget.MPFilterRowWidget
import cz.jalmevel.cityguide.widget.MpFilterHeaderWidget
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.widgetBase.MyBaseDynamicWidgetDialogFragment
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import kotlin.math.abs

class MPFilterDialogFragment : MyBaseDynamicWidgetDialogFragment() {

    /**
     * Built at construction from the application context; it only receives events that the item
     * touch listener in onCreateDialog passes to it.
     */
    val detector = GestureDetectorCompat(appContext, RecyclerViewOnGestureListener())

    companion object {

        // Compared directly with raw MotionEvent coordinates in pixels, with no density scaling.
        private const val SWIPE_MIN_DISTANCE = 120
        // Compared with the fling velocity, which GestureDetector reports in pixels per second.
        private const val SWIPE_THRESHOLD_VELOCITY = 200

        // The arguments Bundle is empty, so the instance depends on its parent fragment for data,
        // not on arguments.
        fun newInstance(): MPFilterDialogFragment {
            val fragment = MPFilterDialogFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    //###################################################
    //### Properties
    //###################################################

    var sectionColor: Int = appContext.getThemeColor(R.attr.primaryEtColor)

    var sectionGuid: Long? = null

    //###################################################
    //### Initialization
    //###################################################

    override fun initAdditional() {}

    //###################################################
    //### BaseFragmnt Interface
    //###################################################

    override fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
        return MyDynamicWidgetRecyclerAdapter(requireActivity(), MyMapperContext())
    }

    /**
     * If the parent fragment does not implement MpItemsViewModelInterface, or its view model or
     * filterConf is null, showData is never called and the list stays empty.
     */
    override fun loadData() {
        super.loadData()
        (parentFragment as? MpItemsViewModelInterface)?.mpItemsViewModel?.filterConf?.observeOnce { filterConf ->
            showData(filterConf)
        }
    }

    //###################################################
    //### DialogFragment Interface
    //###################################################

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Your init data stuff goes here!
        initAdditional()

        if(recyclerView?.parent == null) {
            recyclerView = RecyclerView(requireContext())
        } else {
            recyclerView = null
            recyclerView = RecyclerView(requireContext())
        }

        val inflater = requireActivity().layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_filter, null)

        // The list used from here on is the one inside dialog_filter, replacing whatever was
        // assigned above.
        recyclerView = dialogView.findViewById(R.id.recyclerView)
        layoutManager = LinearLayoutManager(activity)
        if(recyclerView?.layoutManager == null) {
            recyclerView?.layoutManager = layoutManager
        }

        // Init the recyclerview adapter
        if (adapter == null) {
            adapter = createAdapter()
        }

        // Load the data
        loadData()

        // The adapter is created before loadData so that showData's diff update has a target; it
        // is attached only if the view has none yet.
        if (recyclerView?.adapter == null) {
            // Set adapter
            recyclerView?.adapter = adapter
        }

        val builder = AlertDialog.Builder(requireActivity(), R.style.FilterDialogTheme)

        // Pass null as the parent view because its going in the dialog layout
        builder.setView(dialogView)

        val dialog = builder.create()

        recyclerView?.addOnItemTouchListener( object : RecyclerView.OnItemTouchListener
        {
            // Returning false never claims the gesture, so row switches and scrolling still get
            // every touch while the detector only watches for flings.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                detector.onTouchEvent(e)
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })

        // Top-right gravity with zero margins puts the dialog against the top-right corner, and
        // FilterDialogAnimation sets its enter and exit animations.
        dialog.window?.attributes?.apply {
            gravity = android.view.Gravity.TOP or android.view.Gravity.RIGHT
            horizontalMargin = 0f
            verticalMargin = 0f
            windowAnimations = R.style.FilterDialogAnimation
        }

        return dialog
    }

    //###################################################
    //### Shared functions
    //###################################################

    fun showData(filterConf: FilterConf?) {
        // Create list
        val list = MyDynamicWidgetListModel()

        // Add standard
        filterConf?.categories?.forEach {category ->

            // Add header
            category.main?.let { cat ->
                list.add(MpFilterHeaderWidget(cat.id ?: "-1").apply {
                    setHeaderText((cat.name ?: ""))
                    setBackgroundColor(sectionColor)
                    // The state is set before onCheckedChanges is assigned, so this initial value
                    // does not run the handler below.
                    isChecked = cat.checked
                    // Finds the category by its main id, sets its checked flag, sets every
                    // subcategory to the same value and moves each matching row with
                    // switchFromParent, then posts the whole conf; unchecking a header with three
                    // children leaves all three false.
                    onCheckedChanges = { buttonView, isChecked ->
                        filterConf?.categories?.find { it?.main?.id == cat.id }?.main?.checked = isChecked
                        filterConf?.categories?.find { it?.main?.id == cat.id }?.subCategories?.forEach { subCat ->
                            subCat.checked = isChecked
                            (this@MPFilterDialogFragment.adapter?.model?.find { it.idString == subCat.id } as? MPFilterRowWidget)?.switchFromParent(isChecked)
                        }
                        (parentFragment as? MpItemsViewModelInterface)?.mpItemsViewModel?.filterConf?.postValue(filterConf)
                    }
                })
            }

            // Add children
            category.subCategories?.forEach { subCat ->
                list.add(MPFilterRowWidget(subCat.id ?: "-1").apply {
                    // Set name
                    setText(subCat.name ?: "")
                    // As with the header, this is set before the handler is assigned, so it does
                    // not post anything.
                    isChecked = subCat.checked
                    setTintColor(appContext.getThemeColor(R.attr.primaryEtColor))
                    // Updates this child in FilterConf. When checked and no unchecked sibling
                    // remains, the header becomes checked; when unchecked, the header is always
                    // cleared. For example, with two of three checked, checking the third makes
                    // find { !it.checked } return null, so the header turns on. The header widget
                    // is updated with chengeCheckWithoutChange, and the conf is then posted.
                    onCheckedChanges = { buttonView, isChecked ->
                        filterConf?.categories?.find { it?.main?.id == category.main?.id }?.subCategories?.find { it.id == subCat.id }?.checked = isChecked
                        if (isChecked) {
                            // Check the header once all children are checked
                            if(filterConf?.categories?.find { it?.main?.id == category.main?.id }?.subCategories?.find { !it.checked } == null) {
                                // Updates the model; the header widget is updated separately on
                                // the next line.
                                filterConf?.categories?.find { it?.main?.id == category.main?.id }?.main?.checked = true
                                (this@MPFilterDialogFragment.adapter?.model?.find { it.idString == category.main?.id } as? MpFilterHeaderWidget)?.chengeCheckWithoutChange(true)
                            }
                        } else {
                            // Uncheck header
                            filterConf?.categories?.find { it?.main?.id == category.main?.id }?.main?.checked = false
                            (this@MPFilterDialogFragment.adapter?.model?.find { it.idString == category.main?.id } as? MpFilterHeaderWidget)?.chengeCheckWithoutChange(false)
                        }
                        (parentFragment as? MpItemsViewModelInterface)?.mpItemsViewModel?.filterConf?.postValue(filterConf)
                    }
                })
            }
        }

        // Use the diff utill to make as few changes as possible
        adapter?.updateDataUsingDiffByIdStr(list)
    }

    //###################################################
    //### SimpleOnGestureListener
    //###################################################

    inner class RecyclerViewOnGestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {

            // The detector can report a fling without a starting down event, and with no start
            // point no distance can be measured.
            if(e1 == null) {
                return super.onFling(e1, e2, velocityX, velocityY)
            }

            // The horizontal tests run first, so a diagonal fling that passes both a horizontal
            // and a vertical test counts as horizontal. Starting at x=100 and ending at x=300 at
            // 500 px/s gives 200 > 120 and 500 > 200, so it dismisses. Only the left-to-right
            // branch does anything.
            if (e1.x - e2.x > SWIPE_MIN_DISTANCE && abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // right to left fling
            } else if (e2.x - e1.x > SWIPE_MIN_DISTANCE && abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // left to right fling
                dialog?.dismiss()
            } else if (e1.y - e2.y > SWIPE_MIN_DISTANCE && abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                // bottom to top fling
            } else if (e2.y - e1.y > SWIPE_MIN_DISTANCE && abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                // top to bottom fling
            }

            // The result is not used, because the touch listener ignores what the detector
            // returns.
            return super.onFling(e1, e2, velocityX, velocityY)
        }
    }
}
