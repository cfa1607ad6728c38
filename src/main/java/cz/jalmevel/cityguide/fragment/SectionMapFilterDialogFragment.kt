/*
 * Shows a dialog pinned to the top right that lists one checkable widget per map filter, taken
 * from the parent fragment's MapViewModelNew, and saves each toggle through NewFilterPrefs keyed
 * by the section guid. onCreateDialog inflates the layout, sets up the layout manager and adapter,
 * and calls loadData, which fills the list through showData. It then builds the AlertDialog and
 * places its window. A gesture detector watches touches on the list without consuming them, and a
 * rightward fling closes the dialog.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.widget.CompoundButton

import androidx.appcompat.app.AlertDialog
import androidx.core.view.GestureDetectorCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.viewModel.MapViewModelNew
import cz.jalmevel.cityguide.viewModel.NewFilterPrefs
import cz.jalmevel.cityguide.widget.SectionMapFilterWidget
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.widgetBase.MyBaseDynamicWidgetDialogFragment
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext

class SectionMapFilterDialogFragment : MyBaseDynamicWidgetDialogFragment() {

    companion object {

        /**
         * Compared with raw MotionEvent values: distance in pixels and velocity in pixels per
         * second, as GestureDetector reports them.
         */
        private const val SWIPE_MIN_DISTANCE = 120
        private const val SWIPE_THRESHOLD_VELOCITY = 200

    }

    /**
     * Built in a field initializer, so it uses the application context, which is available before
     * the fragment is attached.
     */
    val detector: GestureDetectorCompat = GestureDetectorCompat(getAppContext(), RecyclerViewOnGestureListener())

    override fun initAdditional() {

    }

    override fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
        return MyDynamicWidgetRecyclerAdapter(requireActivity(), MyMapperContext())
    }

    override fun loadData() {
        super.loadData()

        showData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        initAdditional()

        recyclerView = if (recyclerView?.parent != null) {
            recyclerView = null

            RecyclerView(requireContext())
        } else {
            RecyclerView(requireContext())
        }

        val widgetDialog = requireActivity().layoutInflater.inflate(R.layout.dialog_filter, null)
        recyclerView = widgetDialog.findViewById(R.id.recyclerView)

        layoutManager = LinearLayoutManager(activity)
        // Sets the width on the layout params that came from the inflated layout, converting 320
        // dp through getDp.
        recyclerView?.layoutParams?.width = getDp(320)

        // The elvis binds tighter than ==, so this is true when recyclerView is null or has no
        // layout manager yet.
        if (recyclerView?.layoutManager ?: null == null) {
            recyclerView?.layoutManager = layoutManager
        }

        if (adapter == null) {
            adapter = createAdapter()
        }

        loadData()

        if (recyclerView?.adapter ?: null == null) {
            recyclerView?.adapter = adapter
        }

        // region create new dialog
        val dialog = AlertDialog.Builder(requireActivity(), R.style.FilterDialogTheme)
                .setView(widgetDialog)
                .create()
        // endregion

        recyclerView?.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                // Do nothing
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
                // Do nothing
            }

            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                detector.onTouchEvent(e)
                // Returning false leaves scrolling and taps to the RecyclerView, so the detector
                // only watches the events.
                return false
            }
        })

        dialog.window?.let { window ->
            window.attributes?.apply {
                // Anchors the dialog to the top right, and the zero margins keep it flush with
                // that corner.
                gravity = Gravity.TOP or Gravity.RIGHT
                horizontalMargin = 0f
                verticalMargin = 0f

                windowAnimations = R.style.FilterDialogAnimation // animation filter dialog fragment
            }
        }

        return dialog
    }

    private fun showData() {
        // Without a parent fragment there is no ViewModel owner, so the list stays empty.
        if (parentFragment == null) return

        // Get the ViewModel.
        val viewModel = ViewModelProvider(requireParentFragment()).get(MapViewModelNew::class.java)

        viewModel.filters?.observeOnce { filter ->
            val model = MyDynamicWidgetListModel()
            val widgets = arrayListOf<SectionMapFilterWidget>()

            widgets.addAll(filter.map {
                SectionMapFilterWidget().apply {
                    // Each map entry pairs a filter descriptor (the key) with its checked state
                    // (the value); a null name shows as an empty label.
                    this.text = it.key.name ?: ""
                    this.isChecked = it.value
                    this.icon = Icon(it.key?.iconUrl)

                    onCheckedChanges = { compoundButton: CompoundButton, b: Boolean ->
                        val value = it.key.value
                        if (value != null) {
                            // If sectionGuid has no value, the prefs are keyed by -1L. Toggles
                            // whose key value is null are not saved.
                            NewFilterPrefs(viewModel.sectionGuid.value ?: -1L).setFilter(value, b)
                        }
                    }
                }
            })

            // set loaded data
            model.addAll(widgets)

            adapter?.updateData(model)
        }
    }

    inner class RecyclerViewOnGestureListener : GestureDetector.SimpleOnGestureListener() {

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {

            if (e1 != null) {
                // Only one branch runs, in this order. For example, e1.x=500, e2.x=300 and
                // velocityX=250 is a left swipe and does nothing, while e1.x=300, e2.x=450 and
                // velocityX=300 passes the rightward check and dismisses the dialog.
                if ((e1.x - e2.x > SWIPE_MIN_DISTANCE) && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
                    // DO NOTHING
                } else if ((e2.x - e1.x > SWIPE_MIN_DISTANCE) && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
                    dialog?.dismiss()
                } else if ((e1.y - e2.y > SWIPE_MIN_DISTANCE) && (Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)) {
                    // DO NOTHING
                } else if ((e2.y - e1.y > SWIPE_MIN_DISTANCE) && (Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)) {
                    // DO NOTHING
                }
            }

            // The result comes from the base listener, so the fling is not reported as handled.
            return super.onFling(e1, e2, velocityX, velocityY)
        }
    }

}
