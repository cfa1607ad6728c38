package cz.jalmevel.cityguide.fragment

import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.DatesComparator
import cz.jalmevel.cityguide.utils.getDateSubtitleString
import cz.jalmevel.cityguide.viewModel.CityguideViewModel
import cz.jalmevel.cityguide.viewModel.ignoreHiddenAndPassed
import cz.jalmevel.cityguide.widget.SlideWidget.SliderItem
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.EtColorHex
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDispleyHeightPx
import cz.jalmevel.et_kutils.getDispleyWidthPx
import cz.jalmevel.et_kutils.network.experimental.zip
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import kotlin.math.roundToInt
import timber.log.Timber

class DashboardFragmentPisek : BaseDynamicWidgetFragmentV2() {

    private var dashboardData: LiveData<*>? = null


    override val w: BaseWidgetProvider2 = object : BaseWidgetProvider2() {
        override fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
            return MyDynamicWidgetRecyclerAdapter(activity!!, MyMapperContext())
        }

        override fun loadData() {
            super.loadData()
            this@DashboardFragmentPisek.showData()
        }

        override fun initAdditional() {
            recyclerView?.overScrollMode = View.OVER_SCROLL_NEVER
            layoutManager = object : GridLayoutManager(this@DashboardFragmentPisek.context, 2) {
                override fun canScrollVertically(): Boolean {
                    return true
                }
            }.also {
                // Header and slider span the full width, section tiles take one column each
                it.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int = if (position < 2) 2 else 1
                }
            }
        }
    }


    override fun prepareNavigation(activity: FragmentActivity) {
        (activity as? MainActivity)?.hideToolbar()
        (activity as? MainActivity)?.hideStatusBar(true)
        activity.window.statusBarColor = ContextCompat.getColor(activity, R.color.transparent)
    }

    override fun showData() {

        val vm = ViewModelProvider(this).get(CityguideViewModel::class.java)

        App.database.itemDao().loadAllToBeDeleted().observe(viewLifecycleOwner) {
            Timber.i(it.size.toString())
        }


        // The whole list is rebuilt on every emission. Missing sections or events skip the update,
        // and a missing message count counts as zero.
        dashboardData?.removeObservers(viewLifecycleOwner)
        zip(vm.sectionsDashboard, vm.dashboardEvents, vm.newMsgCount)
            .also { dashboardData = it }
            .observe(viewLifecycleOwner) { zipped ->
            val sections = zipped.first ?: return@observe
            val items = zipped.second
                ?.let { ignoreHiddenAndPassed(it) }
                ?.sortedWith(DatesComparator) ?: return@observe
            val newMsgCount = zipped.third ?: 0


            run {

                val widgets = MyDynamicWidgetListModel()


                val displaySize = getDispleyHeightPx(requireActivity())
                // Rows hold two tiles, each about half the display width tall; an odd last tile is
                // not counted. For example, 6 sections on a 1080 px wide display give 3 * 540 =
                // 1620 px.
                val topContentHeight = (((sections.size / 2)) * getDispleyWidthPx(requireActivity()) / 2)
                // The height left above the tiles is split 2:1 between the header and the slider.
                // For example, 2340 - 1620 = 720 gives a 480 px header and a 240 px slider.
                val slideHeight = (displaySize - topContentHeight).div(3.0)

                // The header must stay first and the slider second, because the span lookup gives
                // full width only to positions 0 and 1.
                widgets.add(W.dasboardTopWidget(R.drawable.ic_header_dashboard) {
                    navigator?.navigate("cityguide://settings")
                }.also { widget->
                    val topInset = (activity as? MainActivity)?.cutoutInset ?: 0

                    // The cutout inset is added so the header extends under the cutout.
                    widget.heightPx = (slideHeight * 2 + topInset).roundToInt()
                    // Without a cutout inset, the status bar height is used instead.
                    widget.topInset = if (topInset == 0) DisplayUtils.getStatusBarHeight(appContext) else topInset
                })

                arrayListOf<SliderItem>().run {
                    items.map { event ->
                        val hexColor = "#${sections.firstOrNull { s -> s.guid == event.itemSection }?.color}"
                        // An event without an attribute of type 1 shows no picture. A
                        // "Neznámé datum" subtitle is shown as empty.
                        SliderItem(
                            subtitle = getDateSubtitleString(event).run { if (this == "Neznámé datum") "" else this },
                            title = event.title ?: appContext.getString(R.string.events),
                            url = event.attributes.firstOrNull { it.type == 1 }?.url,
                            path = event.attributes.firstOrNull { it.type == 1 }?.path?.value,
                            onClickListener = View.OnClickListener {
                                navigator?.navigateToDetail(guid = event.guid, color = EtColorHex(hexColor))
                            }
                        )
                    }.let { addAll(it) }


                    widgets.add(W.slideWidget(this).also {
                        it.heightPx = (slideHeight * 1).roundToInt()
                    })
                }


                // Only the section with that one guid carries the new-message count.
                sections.forEach { section ->

                    val msgCount = if (section.guid == 1100000000006460000) newMsgCount else null

                    widgets.add(W.dashboardWidget(icon = Icon(section.iconUrl)).also {
                        // A null or empty color keeps the widget's default background.
                        section.color.takeUnless { it.isNullOrEmpty() }?.run { it.backgroundColorHex = "#$this" }
                        it.setOnClickListener {
                            navigator?.navigate(section)
                        }
                        // A zero count hides the bubble.
                        it.bubbleCount = if (msgCount == 0) null else msgCount
                    })
                }

                (activity as? MainActivity)?.transformFromSplash {
                    // This runs only when hosted by MainActivity; otherwise the built list is
                    // never set.
                    w.setData(widgets)
                }

            }

        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
