/*
 * Shows the user's defect reports as a swipeable list inside a section screen. showData shows a
 * loading state and, if a user id can be read from the token, fetches the remote list, saves it
 * and lists locally stored incomplete defects followed by the fetched ones; without an id only the
 * local incomplete defects are listed. Either way an empty list gets a placeholder that opens the
 * new-defect screen, and the adapter is updated by diff before loading is hidden. The widget
 * provider w calls showData again after a swipe deletes a draft and whenever the favorites live
 * data emits.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.CityguidePreparatorResponse
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.DefectUtils
import cz.jalmevel.cityguide.utils.navigateToDefectDetail
import cz.jalmevel.cityguide.utils.toDefect
import cz.jalmevel.cityguide.viewModel.DefectsViewModel
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.defects.DefectWidget
import cz.jalmevel.et_kutils.defects.DefectWidgetFactory
import cz.jalmevel.et_kutils.defects.DefectsPrefs
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.SwipeAndDragHelper

class DefectsListFragment : SectionWidgetFragment() {

    companion object {
        fun newInstance() = DefectsListFragment()
    }

    /**
     * The title is read from resources once, when the fragment object is built.
     */
    override var sectionTitle: String = appContext.getString(R.string.defect_list_fragment_title)

    /**
     * Lazy, so the fragment-scoped view model is only created on first access.
     */
    val defectsViewModel: DefectsViewModel by lazy {
        ViewModelProvider(this).get(DefectsViewModel::class.java)
    }

    /**
     * A single factory builds every widget that showData puts into the list.
     */
    val defectWidgetFactory = DefectWidgetFactory()

    override val w = object : BaseWidgetProvider2() {

        override val accessibilityIsList = true

        override fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
            // Needs an attached activity, because the !! throws if there is none.
            return MyDynamicWidgetRecyclerAdapter(activity!!, MyMapperContext())
        }

        override fun initAdditional() {
            super.initAdditional()

            // Only when c.toolbarType is not 1 is the scroll bar height set to 100 dp; otherwise
            // the base default is kept.
            if (c.toolbarType != 1) {
                scrollBarHeight = getDp(100)
            }

            // Rows can only be swiped, not dragged, so both move callbacks just keep the default
            // behaviour.
            swipeAndDragHelperType = SwipeAndDragHelper.Type.SWIPE
            swipeAndDragHelperDelegate = object : SwipeAndDragHelper.SwipeAndDragHelperDelegate {

                override fun onLastViewMoved(oldPosition: Int, newPosition: Int) {
                    super.onLastViewMoved(oldPosition, newPosition)
                }

                override fun onViewMoved(oldPosition: Int, newPosition: Int) {
                    super.onViewMoved(oldPosition, newPosition)
                }

                override fun onViewSwiped(position: Int) {
                    // swiping removes a locally stored incomplete defect
                    (adapter?.model?.get(position) as? DefectWidget)?.let {
                        DefectsPrefs.deleteInCompleteDefectsById(it.idString)
                    }

                    // The list is rebuilt from storage, so the deleted row disappears. A row that
                    // is not a DefectWidget deletes nothing but still triggers the reload.
                    showData()
                }
            }
        }

        override fun loadData() {
            super.loadData()
            // The observer is tied to the view lifecycle, so it stops when the view is destroyed.
            // If favoritesLiveData is null, nothing is observed.
            DefectsPrefs.favoritesLiveData?.observe(viewLifecycleOwner, Observer {
                showData()
            })
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val pb = view.findViewById<ProgressBar>(R.id.progressBar)
        // Tints the spinner with the section colour; a null drawable is skipped.
        pb.indeterminateDrawable?.setColorFilter(sectionColor, PorterDuff.Mode.SRC_IN)
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        // The bottom navigation is only adjusted when the host is a MainActivity.
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.handleBottomNavigation(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Adds a toolbar item with a theme-tinted add-photo icon; if navigator is null, tapping it
        // does nothing.
        createMenuItem(
            appContext.getString(R.string.nova),
            Icon("assets://add_photo", appContext.getThemeColor(R.attr.toolbarMenuItemTint)).drawable,
            action = { navigator?.navigateToDefects2() })
    }

    override fun showData() {

        w.showLoading()

        DefectUtils.loadDefects()

        // stahni nova data, spoj s lokalnimi a updatni adapter
        CityguidePrefs.getInstanceIdFromToken()?.let { userId ->
            CityguideClient.getInstance().import(RC.oldTicketing.listUrl() + "?userId=" + userId).observe(this, { given ->
                (given as? ApiSuccessResponse<CityguidePreparatorResponse>)?.body?.entities?.let { entities ->

                    DefectUtils.saveDefects(entities)
                    // A new model is built only for a success response that has entities;
                    // otherwise the current rows stay and only loading is hidden.
                    val model = MyDynamicWidgetListModel()

                    DefectsPrefs.inCompleteDefects?.forEach { defect ->
                        model.add(defectWidgetFactory.getDefectListWidget(defect, { defect.navigateToDefectDetail(view) }))
                    }

                    entities.item?.forEach {
                        // A null attribute list is passed on as an empty list.
                        val defect = it.toDefect(entities.attribute ?: listOf())
                        // Fetched defects get swipeable = false, so only local drafts can be
                        // swiped away. For example, 2 drafts and 3 fetched defects give 5 rows,
                        // and only the first two are swipeable.
                        model.add(defectWidgetFactory.getDefectListWidget(defect, { defect.navigateToDefectDetail(view) }, swipeable = false))
                    }

                    // adaptrea je prazdna? vypis ze neni zavada
                    if (model.size == 0) {
                        // Added only when there are neither drafts nor fetched defects.
                        model.add(defectWidgetFactory.getNoDefectsWidget(R.drawable.icon_add_photo_2, onClick = { navigator?.navigateToDefects2() }))
                    }

                    // Diffing against the current rows updates only the rows that changed.
                    w.adapter?.updateDataUsingDiff(model)
                }
                // Runs for every emitted response, including failures.
                hideLoading()
            })
        } ?: run {
            // When there is no user id, no request is made and only local drafts are listed.
            val model = MyDynamicWidgetListModel()
            DefectsPrefs.inCompleteDefects?.forEach { defect ->
                model.add(defectWidgetFactory.getDefectListWidget(defect, { defect.navigateToDefectDetail(view) }))
            }
            if (model.size == 0) {
                model.add(defectWidgetFactory.getNoDefectsWidget(R.drawable.icon_add_photo_2, onClick = { navigator?.navigateToDefects2() }))
            }
            w.adapter?.updateDataUsingDiff(model)
            hideLoading()
        }
    }

    /**
     * Only delegates, so nothing extra is released here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
