/*
 * Builds the home screen as one scrolling list of widgets: a spacer, optional weather, latest
 * news, up to three upcoming events and optional favorites, each under a header whose action opens
 * the matching section. Messages, events and favorite items loaded from the database by stored
 * GUIDs are combined into one observable. Each combined value rebuilds the whole widget model and
 * passes it to the adapter owned by the provider in w. The provider's loadData calls showData, so
 * data loading is what starts observation.
 */
package cz.jalmevel.cityguide.fragment

import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.ListItem
import cz.jalmevel.cityguide.ListItemResolver
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.DatesComparator
import cz.jalmevel.cityguide.utils.ItemUtils
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.cityguide.widget.WeatherWidget
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.network.experimental.zip
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget

class PinpointFragment : BaseDynamicWidgetFragmentV2() {

    /**
     * Resolved once from the application context when the fragment is constructed.
     */
    override var sectionTitle: String = appContext.getString(R.string.pinpoint_fragment_title)

    override fun prepareNavigation(activity: FragmentActivity) {
        // The superclass setup runs first; only a MainActivity host gets its bottom navigation
        // enabled, and other hosts are skipped by the safe cast.
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.handleBottomNavigation(true)
    }

    override val w: BaseWidgetProvider2 = object : BaseWidgetProvider2() {
        override fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
            val mapper = MyMapperContext()
            // activity!! throws if the adapter is created while the fragment is not attached.
            return MyDynamicWidgetRecyclerAdapter(activity!!, mapper)
        }

        override fun loadData() {
            super.loadData()
            showData()
        }

        override fun initAdditional() {
            super.initAdditional()
            // scrollBarHeight is set to 100 dp for every toolbarType other than 1 and is left
            // unchanged for type 1.
            if (c.toolbarType != 1) scrollBarHeight = getDp(100)
        }
    }

    override fun showData() {
        // The GUID set is read once per showData call. It feeds both the database query and the
        // favorites empty check, so a later change is seen only when showData runs again.
        val favoriteGuids = CityguidePrefs.getFavoriteItems()

        viewModel.pinpointEvents.observe(viewLifecycleOwner) { }

        // Any combined value in which one of the three parts is still null is ignored, so nothing
        // is drawn until all three have values.
        zip(
            viewModel.pinpointMsg,
            viewModel.pinpointEvents,
            App.database.itemDao().loadByGuids(favoriteGuids.toList())
        ).observe(viewLifecycleOwner) { (msgs, events, favorites) ->
            if (msgs == null || events == null || favorites == null) return@observe

            val recyclerViewModel = MyDynamicWidgetListModel().apply {
                add(SpaceWidget().apply { heightPx = getDp(8) })

                if (RC.hasWeather) {
                    add(WeatherWidget())
                }

                // The action label is blank when there are no messages, and the header stays full
                // width.
                add(
                    W.listHeaderWidget(
                        title = appContext.getString(R.string.latest_news),
                        fullWidth = true,
                        actionTitle = if (msgs.isEmpty()) "" else appContext.getString(R.string.show_all)
                    ) {
                        // Only the first emission of the section triggers navigation.
                        App.database.sectionDao().loadBriefByUrl("cityguide://news").observeOnce { section ->
                            navigator?.navigate(section)
                        }
                    }
                )

                if (msgs.isEmpty()) add(W.baseTextWidget(appContext.getString(R.string.unavailable_news)).apply { paddingTopPx = getDp(0) })
                // Each item is wrapped as a ListItem with a null second argument and turned into
                // widgets by the resolver.
                addAll(ListItemResolver.resolve(msgs.map { ListItem(it, null) }, navigator))


                // at most three upcoming events that still have relevant dates
                val eventsTmp = events
                    .filter { !ItemUtils.getRelevantDates(it.dates).isNullOrEmpty() }
                    .sortedWith(DatesComparator)
                    .let {
                        // Events with null or empty relevant dates are dropped first and the rest
                        // are sorted. For example, five remaining events keep the first three, and
                        // two remaining events keep both.
                        it.subList(0, Math.min(it.size, 3))
                    }

                add(W.listHeaderWidget(
                    title = appContext.getString(R.string.coming_events),
                    fullWidth = false,
                    actionTitle = if (eventsTmp.isEmpty()) "" else appContext.getString(R.string.show_all)
                ) {
                    // As with news, only the first loaded section is navigated to.
                    App.database.sectionDao().loadBriefEventsByUrl().observeOnce { section ->
                        navigator?.navigate(section)
                    }
                })

                if (eventsTmp.isEmpty()) add(W.baseTextWidget(appContext.getString(R.string.unavailable_events)).apply { paddingTopPx = getDp(0) })
                addAll(ListItemResolver.resolve(eventsTmp.map { ListItem(it, null) }, navigator))


                if (RC.hasFavorites) {
                    add(W.listHeaderWidget(
                        title = appContext.getString(R.string.favourite),
                        fullWidth = false,
                        actionTitle = if (favoriteGuids.isEmpty()) "" else appContext.getString(R.string.show_all),
                        onShowMoreClicked = openFavourites(this@PinpointFragment)
                    ))
                    // The placeholder depends on stored GUIDs, not on loaded rows. If the GUIDs
                    // match no rows, neither the placeholder nor any items appear.
                    if (favoriteGuids.isEmpty()) add(W.baseTextWidget(appContext.getString(R.string.unavailable_favourites)).apply { paddingTopPx = getDp(0) })
                    addAll(ListItemResolver.resolve(favorites.map { ListItem(it, null) }, navigator))

                }

            }
            // If the adapter does not exist yet, the built model is discarded until the next
            // combined value.
            w.adapter?.updateData(recyclerViewModel)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
