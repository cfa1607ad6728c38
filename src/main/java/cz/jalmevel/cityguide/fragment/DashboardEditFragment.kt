/*
 * Lets the user reorder dashboard sections by dragging them and then save that order. The first
 * section list shown is recorded as a baseline map of guid to position. Each drag move rebuilds
 * the same map from the adapter and compares it with that baseline. The result is pushed through a
 * single-shot live event that enables or disables a save bar. The save bar is added to the
 * activity's coordinator layout when the activity is created and removed again when the view is
 * destroyed.
 */
package cz.jalmevel.cityguide.fragment

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.widget.BasicDashboardWidget
import cz.jalmevel.et_kutils.etColor
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getDpToPx
import cz.jalmevel.et_kutils.livedata.SingleLiveEvent
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.view.IndexFastScrollRecyclerView
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.SwipeAndDragHelper

class DashboardEditFragment : DashboardFragment() {

    companion object {
        fun newInstance() = DashboardEditFragment()
    }

    override var sectionTitle: String = "Úprava hlavní obrazovky"

    /**
     * Baseline map of section guid to position, taken from the first list shown and null until
     * then.
     */
    private var oldSections: Map<Long, Int>? = null
    private lateinit var recView: IndexFastScrollRecyclerView
    private val dashboardItemIsMovedLiveData = SingleLiveEvent<Boolean>()
    private var savingButtonLayout: CoordinatorLayout? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        addSavingButton(this.requireContext())
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        (activity as? MainActivity)?.showToolbar(titleString = sectionTitle, showBack = true)
        (activity as? MainActivity)?.handleBottomNavigation(false)
    }

    override fun addToInitAdditional(w: BaseWidgetProvider2) {
        super.addToInitAdditional(w)
        // Every move of a dragged item triggers a fresh comparison against the baseline.
        w.swipeAndDragHelperDelegate = SwipeAndDragHelper.MoveSwipeAndDragHelperDelegate { checkChanges() }
        w.swipeAndDragHelperType = SwipeAndDragHelper.Type.DRAG
        // recView is lateinit and is read by addSavingButton, so this must run with a non-null
        // recyclerView before onActivityCreated.
        w.recyclerView?.let {recView = it}
    }

    override fun additionalFunToShowData(sections: List<SectionBrief>) {
        // Only the first delivery is recorded, so later reloads do not reset the baseline. For
        // example, sections A, B and C give {A:0, B:1, C:2}.
        if (oldSections == null) {
            oldSections = sections
                    .withIndex()
                    .associateBy({ it.value.guid }, { it.index })
        }
    }

    override fun showData() {
        super.showData()
        this.context?.let {
            it.showOkDialog(
                    title = "Informace",
                    text = "Pokud si přejete změnit pořadí položek nacházejících se na hlavní obrazovce, vyberte položku, kterou chcete přesunout, dlouze ji podržte a následně přesuňte na požadovanou pozici."
            )
        }
    }

    /**
     * Only items that are BasicDashboardWidget with a section are counted, and each keeps its full
     * model index. A missing adapter or model gives an empty map.
     */
    private fun createMap(): MutableMap<Long, Int> = w.adapter
            ?.model
            ?.withIndex()
            ?.mapNotNull {
                (it.value as? BasicDashboardWidget)?.section?.let { sec ->
                    sec.guid to it.index
                }
            }
            ?.toMap(mutableMapOf()) ?: mutableMapOf()

    private fun checkChanges() {
        val newSections = createMap()
        var changed = false
        // For example, swapping A and B gives {B:0, A:1, C:2}. B's stored 1 differs from 0, so the
        // order counts as changed. Dragging B back restores every index, which gives false. A guid
        // absent from the baseline also counts as a change.
        newSections.forEach { (guid, index) ->
            if (oldSections?.get(guid) != index) {
                changed = true
            }
        }

        /**
         * Was the order changed
         */
        dashboardItemIsMovedLiveData.value = changed
    }

    private fun save() {
        // Persists the order currently held by the adapter, not the baseline.
        CityguidePrefs.saveDashboardMap(createMap())
    }

    private fun addSavingButton(context: Context) {
        val heightOfSavingBar = getDp(50)

        // Prevents a second bar from being added while this view exists. onDestroyView clears the
        // field.
        if (savingButtonLayout == null) {
            val inflater = LayoutInflater.from(context)
            val activity = this.requireActivity()
            // If the activity has no such container, layout is null and the bar is built but never
            // attached.
            val layout: CoordinatorLayout? =
                activity.findViewById(cz.jalmevel.et_kutils.R.id.containerCoordinatorLayout)
            savingButtonLayout = inflater.inflate(
                R.layout.layout_saving_button, layout, false
            ) as CoordinatorLayout

            // set layout params
            val button: Button = savingButtonLayout!!.findViewById(R.id.savingButton)
            val layoutInternal: CoordinatorLayout =
                savingButtonLayout!!.findViewById(R.id.coordinatorButton)
            layout?.addView(savingButtonLayout)

            layoutInternal.layoutParams =
                (layoutInternal.layoutParams as? CoordinatorLayout.LayoutParams)?.let {
                    getParamsLayout(it)
                }

            button.layoutParams = (button.layoutParams as? CoordinatorLayout.LayoutParams)?.let {
                getParamsButton(heightOfSavingBar, it)
            }

            button.text = getString(R.string.save)
            // Saves first, then leaves the screen.
            button.setOnClickListener {
                save()
                requireActivity().onBackPressed()
            }

            val shape = GradientDrawable()
            // Rounded corners of 25 dp on a 50 dp tall button make its ends fully round.
            shape.cornerRadius = getDpToPx(25f)
            button.background = shape
            layoutInternal.setBackgroundColor(etColor(cz.jalmevel.et_kutils.R.color.white))
            // The bottom padding equals the bar height so the last items can scroll above the
            // overlaying bar.
            recView.setPadding(
                recView.paddingLeft, recView.paddingTop, recView.paddingRight,
                heightOfSavingBar
            )

            // The button state changes only after a drag move and follows this view's lifecycle.
            dashboardItemIsMovedLiveData.observe(viewLifecycleOwner, Observer {
                button.isEnabled = it
            })
        }
    }

    private fun getParamsButton(
        heightOfSavingBar: Int,
        paramsButton: CoordinatorLayout.LayoutParams
    ): CoordinatorLayout.LayoutParams {
        paramsButton.gravity = Gravity.CENTER or Gravity.CENTER_HORIZONTAL
        paramsButton.bottomMargin = getDpToPx(8)
        paramsButton.topMargin = getDpToPx(8)
        paramsButton.rightMargin = getDpToPx(16)
        paramsButton.leftMargin = getDpToPx(16)
        paramsButton.width = CoordinatorLayout.LayoutParams.MATCH_PARENT
        paramsButton.height = heightOfSavingBar
        return paramsButton
    }

    private fun getParamsLayout(paramsLayout: CoordinatorLayout.LayoutParams): CoordinatorLayout.LayoutParams {
        // Pins the bar to the bottom of the activity container, spanning its width.
        paramsLayout.gravity = Gravity.BOTTOM
        paramsLayout.width = CoordinatorLayout.LayoutParams.MATCH_PARENT
        paramsLayout.height = CoordinatorLayout.LayoutParams.WRAP_CONTENT
        return paramsLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The bar lives in the activity's layout: it goes with this screen.
        (savingButtonLayout?.parent as? ViewGroup)?.removeView(savingButtonLayout)
        // Clearing the field lets a re-created view attach a new bar.
        savingButtonLayout = null
    }
}
