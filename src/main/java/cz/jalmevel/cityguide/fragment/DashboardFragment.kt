/*
 * Shows a dashboard as a grid of section tiles and fills the toolbar menu from controls and
 * sections. The widget provider sets up the recycler grid and, once its base loading ends, calls
 * showData. showData orders sections by a saved user order, counts new items for bubble controls,
 * cuts an optional background image into one piece per tile and hands the widget list to the
 * adapter. DashboardEditFragment gets no menu items and non-clickable tiles. Subclasses extend the
 * flow through addToInitAdditional and additionalFunToShowData.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.Color
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import androidx.core.view.setPadding
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.BackgroundImageCut
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.CityguidePrefsCache
import cz.jalmevel.cityguide.utils.DashboardLayoutUtils
import cz.jalmevel.et_kutils.DevPrefs
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.etDrawable
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

open class DashboardFragment : BaseDynamicWidgetFragmentV2() {

    private val widgetProvider= object : BaseWidgetProvider2() {
        // activity!! means the adapter can only be created while the fragment is attached to an
        // activity.
        override fun createAdapter(): MyDynamicWidgetRecyclerAdapter = MyDynamicWidgetRecyclerAdapter(activity!!,
            MyMapperContext()
        )

        // Tiles are built only after the base loading step has run.
        override fun loadData() {
            super.loadData()
            showData()
        }

        override fun initAdditional() {
            recyclerView?.overScrollMode = View.OVER_SCROLL_NEVER
            rootView?.setBackgroundColor(Color.WHITE)
            recyclerView?.setPadding(8.dp)

            // showData uses the same column count for rows and image slicing, so the grid and the
            // cut image stay aligned.
            layoutManager = GridLayoutManager(context, dashboarLayoutUtils.numberOfComlumns())
            // The subclass hook runs last, so it can override any setting made above.
            addToInitAdditional(this)
        }
    }
    override val w: BaseWidgetProvider2 get() = widgetProvider

    open fun addToInitAdditional(w: BaseWidgetProvider2) {
    }

    /**
     * Toolbar type 1 takes the big-toolbar tint. The colour is resolved once, when the fragment is
     * constructed.
     */
    private val toolbarItemColor = getAppContext().getThemeColor(if(c.toolbarType ==1) R.attr.bigtoolbarMenuItemTint else R.attr.toolbarMenuItemTint)

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)


        // The edit screen reuses this class but shows none of these menu items.
        if(this !is DashboardEditFragment) {
            if (DevPrefs.isDevOrDebug()) {
                handleDevMenuItems()
            }
            //Controls at root
            observeOnce(viewModel.controlsRootActionBar) { controls ->
                controls.forEach { control ->
                    if(!control.iconUrl.isNullOrBlank()) {
                        // Controls with an icon become icon items titled and described by their
                        // value, with an empty string when the value is null.
                        createMenuItem(
                            title = control.value ?: "",
                            icon = Icon(control.iconUrl, toolbarItemColor).drawable,
                            description = control.value ?: "" ,
                            action = { menuItemAction(this, control) }
                        )
                    } else {
                        // Controls without an icon fall back to a text-only item.
                        createCapitalTextMenuItem(
                            description = control.value ?: "" ,
                            action = { capitalTextMenuAction(this, control) }
                        )
                    }
                }
            }

            //Buttons on root
            observeOnce(viewModel.sectionsActionBar) { sections ->
                sections?.forEach { section ->
                    createMenuItem(
                        title = section.title ?: "",
                        icon = Icon(section.iconUrl,toolbarItemColor).drawable,
                        action = { sectionMenuAction(this, section) }
                    )
                }
            }

            // Reordering the tiles, after the controls and buttons, which may come later
            createMenuItem(title = getString(R.string.dashboard_edit), icon = etDrawable(R.drawable.dashboard_edit, toolbarItemColor),
                    order = Menu.CATEGORY_SECONDARY, action = { navigator?.navigate(DashboardEditFragment.newInstance()) })
        }
    }


    /**
     * Called only in dev or debug builds, and empty here.
     */
    fun handleDevMenuItems() {}

    override fun prepareNavigation(activity: FragmentActivity) {
        // With this flag the big toolbar is shown expanded. Toolbar type 3 gets no image. Bottom
        // navigation is shown in both branches.
        if (c.bigToolbarOnlyDashboard) {
            (activity as? MainActivity)?.showBigToolbar(
                title = sectionTitle,
                collapsed = false,
                toolbarSize = c.toolbarSize,
                imageRes = if(c.toolbarType == 3) null else R.drawable.bigtoolbar_image,
                zoom = true
            )
            // The status bar colour changes only when the section defines a dark colour.
            sectionColorDark?.let { activity.window.statusBarColor = it }
            (activity as? MainActivity)?.hideStatusBar(false)
        } else
            super.prepareNavigation(activity)
        (activity as? MainActivity)?.handleBottomNavigation(true)
    }

    /**
     * Set newCountMap - count of new items for each section with a Control of type BUBBLE_COUNT
     * @param sections all sections defined for dashboard
     */
    fun loadItemCount(sections: List<SectionBrief>): Job {
        // runBlocking waits for the launched child. The calling thread blocks until every count is
        // stored, and the returned Job has already finished.
        return runBlocking {
            launch(Dispatchers.Default) {
                // The map is created once and then reused. Entries are overwritten per section
                // guid but never removed.
                if (viewModel.newCountMap == null)
                    viewModel.newCountMap = hashMapOf()

                sections.forEach { section ->
                    if (section.controls.any { it.type == ControlType.BUBBLE_COUNT.value })
                        // This counts a section's items created since the time it was last read.
                        viewModel.newCountMap?.put(
                                    section.guid,
                                    App.database.itemDao().getNewItemCount(
                                        sectionGuid = section.guid,
                                        minCreatedOn = CityguidePrefsCache.sectionReadAt(section.guid)
                                    )
                        )
                }
            }
        }
    }

    open fun additionalFunToShowData(sections: List<SectionBrief>) {
        loadItemCount(sections)
    }

    override fun showData() {
        observeOnce(viewModel.sectionsDashboard) { allToolbarDashboard ->
            val dashboardMap = CityguidePrefs.loadDashboardMap()
            // This value is one past the highest saved position, so unsaved sections sort after
            // saved ones. Example: saved {A:0, B:2} gives 3. An unsaved section with sortIndex 5
            // then sorts at 8, and one with a null sortIndex sorts at 1003.
            val fortDashboardIndex = (dashboardMap.values.maxOrNull() ?: 0) + 1

            val toolbarDashboard = allToolbarDashboard.orEmpty().sortedBy { if (dashboardMap.containsKey(it.guid)) dashboardMap.get(it.guid) else (it.sortIndex ?: 1000) + fortDashboardIndex }

            // This runs before the widgets are built, so bubble counts are already in newCountMap.
            additionalFunToShowData(toolbarDashboard)

            //Resolve TileBackgroundBitmap
            val columns = dashboarLayoutUtils.numberOfComlumns()
            val tileWidth = dashboarLayoutUtils.tileWidth(columns)
            // This is the ceiling of size / columns. Example: 7 sections in 3 columns gives 2 + 1
            // = 3 rows.
            val rows  = toolbarDashboard.size/columns + (if(toolbarDashboard.size%columns!=0) 1 else 0)
            val arrayBmp = if(c.tileBackgroundBitmapRes!=null) BackgroundImageCut(c.tileBackgroundBitmapRes!!, columns, rows)  else null

            // Edit mode shows the same tiles but disables their clicks.
            val clickable = this !is DashboardEditFragment
            val widgetListModel = MyDynamicWidgetListModel()
            // Tile i takes the image piece at column i % columns, row i / columns. Example: i = 4
            // with 3 columns gives (1, 1).
            toolbarDashboard.forEachIndexed { i,  sec ->
                widgetListModel.add(
                    dashboarLayoutUtils.getWidget(sec,
                        navigator,
                        columns,
                        tileWidth,
                        bubbleCount= viewModel.newCountMap?.get(sec.guid),
                        backgroundBitmap = arrayBmp?.get(i%columns,i/columns),
                        clickable = clickable)
                )
            }
            // If the adapter is null, nothing is displayed.
            w.adapter?.updateData(widgetListModel)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Both initAdditional and showData read this var when they run, so replacing it changes later
     * layouts.
     */
    var dashboarLayoutUtils = DashboardLayoutUtils()

}
