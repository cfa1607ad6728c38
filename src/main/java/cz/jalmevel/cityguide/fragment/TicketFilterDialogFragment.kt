/*
 * Shows a filter dialog that lists ticket categories as checkable header widgets; toggling a box
 * sets that category's checked flag and writes it to the local database on an IO coroutine.
 * onCreateDialog inflates dialog_filter, takes its recycler, attaches a layout manager and
 * adapter, then calls loadData. loadData observes the parent TicketListFragment's offline
 * categories once and passes them to showData. Touches on the list also feed a gesture detector,
 * which dismisses the dialog on a rightward fling.
 */
package cz.jalmevel.cityguide.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.getLocalDB
import cz.jalmevel.cityguide.widget.MpFilterHeaderWidget
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.tickets.TicketCategory
import cz.jalmevel.et_kutils.widgetBase.MyBaseDynamicWidgetDialogFragment
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext

import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TicketFilterDialogFragment : MyBaseDynamicWidgetDialogFragment() {
    var sectionGuid: Long? = null
    /**
     * Built at construction with the application context and fed every intercepted touch from the
     * recycler.
     */
    val detector = GestureDetectorCompat(getAppContext(), RecyclerViewOnGestureListener())
    /**
     * Resolved once from the theme attribute and used as the background of every category header.
     */
    var sectionColor: Int = getAppContext().getThemeColor(R.attr.primaryEtColor)

    override fun initAdditional() {
    }

    override fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
        return MyDynamicWidgetRecyclerAdapter(requireActivity(), MyMapperContext())
    }

    override fun loadData() {
        super.loadData()
        (parentFragment as? TicketListFragment)?.ticketsViewModel?.offlineCats?.observeOnce { showData(it) }
    }

    fun showData(categories: List<TicketCategory>?) {
        val model = MyDynamicWidgetListModel()
        // Null categories leave the model empty, so no headers are built.
        categories?.forEach { cat ->
            val w = MpFilterHeaderWidget(cat.id ?: "-1")
            w.headerText = cat.name ?: ""
            w.backgroundColor = sectionColor
            w.checked = cat.checked
            w.onCheckedChanges = { box, checked ->
                val findedCat = categories.firstOrNull { it.id == cat.id }
                findedCat?.checked = checked

                if (findedCat != null) {
                    // This scope is not tied to the fragment, so the write still runs after the
                    // dialog is dismissed.
                    CoroutineScope(Dispatchers.IO).launch {
                        getAppContext()?.getLocalDB()?.ticketCategoryDao()?.update(findedCat)
                    }
                }
            }
            model.add(w)
        }
        // The adapter is null until onCreateDialog creates it, so data arriving earlier is not
        // shown.
        adapter?.updateDataUsingDiffByIdStr(model)
    }


    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        initAdditional()

        // Obtain view
        if (recyclerView?.parent == null) {
            recyclerView = RecyclerView(requireContext())
        } else {
            recyclerView = null
            recyclerView = RecyclerView(requireContext())
        }

        val s = requireActivity().layoutInflater.inflate(R.layout.dialog_filter, null)

        // The recycler from the inflated layout replaces the one created above and is the one
        // shown.
        recyclerView = s.findViewById(R.id.recyclerView)
        layoutManager = LinearLayoutManager(activity)

        if (recyclerView?.layoutManager == null) {
            recyclerView?.layoutManager = layoutManager
        }

        if (adapter == null) {
            adapter = createAdapter()
        }

        // Runs before the adapter is attached to the recycler; showData updates the adapter field
        // directly.
        loadData()

        if (recyclerView?.adapter == null) {
            recyclerView?.adapter = adapter
        }

        val alertDialogBuilder = AlertDialog.Builder(requireActivity(), R.style.FilterDialogTheme)
        alertDialogBuilder.setView(s)

        val d = alertDialogBuilder.create()

        recyclerView?.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
            // Returning false lets taps and scrolls still reach the items, while the detector only
            // watches for flings.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                this@TicketFilterDialogFragment.detector.onTouchEvent(e)
                return false
            }
        })

        // Set attributes
       val win =  d.window
        // Pins the dialog to the top-right corner with no margin and uses the filter animation
        // style.
        win?.attributes?.let { attr ->
            attr.gravity = Gravity.TOP or Gravity.RIGHT
            attr.horizontalMargin = 0f
            attr.verticalMargin = 0f
            attr.windowAnimations = R.style.FilterDialogAnimation
        }

        return d
    }

    inner class RecyclerViewOnGestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (e1 != null) {
                // Branches are tested in order and only the rightward one acts. Example: x from
                // 100 to 300 at 500 px/s gives 200 > 120 and 500 > 200, so the dialog is
                // dismissed.
                if (e1.x - e2.x > SWIPE_MIN_DISTANCE && abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                } else if (e2.x - e1.x > SWIPE_MIN_DISTANCE && abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    dialog?.dismiss()
                } else if (e1.y - e2.y > SWIPE_MIN_DISTANCE && abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                } else if (e2.y - e1.y > SWIPE_MIN_DISTANCE && abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY)
        }
    }

    companion object {
        /**
         * Distance in pixels between the fling's start and end points; velocity in pixels per
         * second.
         */
        private const val SWIPE_MIN_DISTANCE = 120
        private const val SWIPE_THRESHOLD_VELOCITY = 200

        fun newInstance(): TicketFilterDialogFragment {
            return TicketFilterDialogFragment().apply {
                arguments = Bundle()
            }
        }
    }

}
