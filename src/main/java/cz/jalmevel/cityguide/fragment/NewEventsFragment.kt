/*
 * Shows the events of one section as a list of widgets, in one of two modes chosen from the
 * fragment arguments. In the first mode, the arguments carry a list of item guids, and the items
 * are grouped into long-term entries and then day headers. In the second mode, the section's items
 * come from SectionViewModel, zipped with the tag filters that CityguidePrefs stores, and a
 * highlight slider, category rows, filter rows and the dated groups are added above the items.
 * Both modes rebuild the shared MyDynamicWidgetListModel and push it to the adapter with a diff.
 * Tapping a category or filter row opens a new instance of this fragment in the first mode, with
 * the chosen items and the current from/to range.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.ListItem
import cz.jalmevel.cityguide.ListItemResolver
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.filters.FilterHelper
import cz.jalmevel.cityguide.filters.FilterTree
import cz.jalmevel.cityguide.filters.FilterUsage
import cz.jalmevel.cityguide.getFragmentX
import cz.jalmevel.cityguide.model.ControlFull
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.DatesComparator
import cz.jalmevel.cityguide.utils.ItemUtils
import cz.jalmevel.cityguide.viewModel.NewEventsViewModel
import cz.jalmevel.cityguide.viewModel.SectionViewModel
import cz.jalmevel.cityguide.widget.EventsFilterWidget
import cz.jalmevel.cityguide.widget.NewFilterEventWidget
import cz.jalmevel.cityguide.widget.SlideWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.DateUtils
import cz.jalmevel.et_kutils.addXdays
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.network.experimental.zip
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import java.util.Calendar
import java.util.Date
import java.util.TreeMap

/**
 * Both view models are scoped to this fragment, and every list rebuild happens inside LiveData
 * observers bound to viewLifecycleOwner.
 */
open class NewEventsFragment : SectionWidgetFragment() {

    /**
     * Holds the section guid, the loaded sections, the filter tree and the from/to range that the
     * list and the toolbar badge read.
     */
    private val sectionViewModel by viewModels<SectionViewModel>()

    /**
     * Lazy, so setSectionVM runs once, on first access, and the two view models in this fragment's
     * scope stay linked before any of its LiveData is used.
     */
    private val newEventsViewModel by lazy {

        ViewModelProvider(this).get(NewEventsViewModel::class.java).apply {

            this.setSectionVM(sectionViewModel)
        }

    }

    /**
     * The widget list that every rebuild clears and refills; showData also checks its size to
     * decide whether it has already run.
     */
    private val model = MyDynamicWidgetListModel()

    companion object {

        // Argument key for the ArrayList of item guids; its presence is what makes showData pick
        // the first mode.
        const val BUNDLE_ITEMS_FROM_MEMORY = "BUNDLE_ITEMS_FROM_MEMORY"

        // The fragment class comes from a string resource through getFragmentX, so the class can
        // be swapped; the !! throws when that lookup returns null.
        fun newInstance(section: SectionBrief): Fragment {
            val b = Bundle().apply {

                putSerializable(BUNDLE_KEY_SECTION, section)
            }

            return appContext.getFragmentX(R.string.new_events_default_class, b)!!
        }

        // Builds the first-mode fragment: the section itself, an optional range, and the range
        // flag are stored in the arguments.
        fun newInstanceWithSectionFromMemory(
            sectionFullFromMemory: SectionFull,
            fromTo: Boolean = false,
            from: Calendar?,
            to: Calendar?
        ): NewEventsFragment {

            val fragment = NewEventsFragment()

            val b = Bundle()
            b.putSerializable(BUNDLE_KEY_SECTION, sectionFullFromMemory)
            // Each bound is stored only when it is non-null, so showData reads a missing key back
            // as a null Calendar.
            if (from != null) b.putSerializable(BUNDLE_KEY_FILTER_FROM, from)
            if (to != null) b.putSerializable(BUNDLE_KEY_FILTER_TO, to)
            b.putBoolean(BUNDLE_KEY_HAS_FROM_TO, fromTo)

            val listOfGuids = ArrayList<Long>()

            // Only the guids of the items are passed on; showData hands them to
            // newEventsViewModel.itemsGuids.
            for (item in sectionFullFromMemory.items) {

                listOfGuids.add(item.guid)
            }

            b.putSerializable(BUNDLE_ITEMS_FROM_MEMORY, listOfGuids)

            fragment.arguments = b
            return fragment

        }
    }

    /**
     * Loads the saved tag filters into the view model, falling back to an empty TreeMap when none
     * are saved, so this call never posts null.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        newEventsViewModel.filters.postValue(CityguidePrefs.getNewEventsFilter() ?: TreeMap())
    }

    override fun showData() {

        // A second call while the list is filled returns here; without this check, another set of
        // observers would be registered and the list built twice.
        if (model.size > 0) return

        w.showLoading()

        // The safe cast yields null when the key is absent, which selects the second mode below.
        val items = arguments?.getSerializable(BUNDLE_ITEMS_FROM_MEMORY) as? List<Long>

        if (items != null) {

            // The stored range is applied only when the flag was set; otherwise both bounds are
            // reset to null.
            val hasFromTo = arguments?.getBoolean(BUNDLE_KEY_HAS_FROM_TO) == true

            if (hasFromTo) {
                sectionViewModel.filterFrom.postValue(
                    arguments?.getSerializable(
                        BUNDLE_KEY_FILTER_FROM
                    ) as? Calendar
                )
                sectionViewModel.filterTo.postValue(arguments?.getSerializable(BUNDLE_KEY_FILTER_TO) as? Calendar)

            } else {

                sectionViewModel.filterFrom.postValue(null)
                sectionViewModel.filterTo.postValue(null)
            }

            newEventsViewModel.itemsGuids.postValue(items)

            // Each emission rebuilds the whole list: a 16 dp spacer first, then long-term items
            // without a header, then one header per non-empty day group. For example, with one
            // item today and one in four days, the today header is added with true, the tomorrow
            // and day-after groups are skipped, and the last header is added with false.
            newEventsViewModel.itemsFiltered.observe(viewLifecycleOwner,
                { itemsUnsorted ->

                    val data = itemsUnsorted
                        .filter { ItemUtils.getRelevantDates(it.dates)?.isNotEmpty() == true }
                        .sortedWith(DatesComparator)


                    // Clearing first keeps repeated emissions from appending duplicate widgets.
                    model.clear()
                    model.add(SpaceWidget().apply { this.heightPx = getDp(16) })

                    if (data.isEmpty()) {

                        model.add(W.baseTextWidget(appContext.getString(R.string.unavailable_events)))


                    } else {

                        var cnt = 0

                        // Long-term items are shown once, above the dated groups, and
                        // filterNotLongterm keeps them out of those groups.
                        val longTermAndBefore = data.filterLongterm()

                        if (longTermAndBefore.isNotEmpty()) {

                            model.addAll(
                                ListItemResolver.resolve(
                                    longTermAndBefore.map { ListItem(it, null) },
                                    navigator,
                                    activity
                                )
                            )
                        }

                        val dataNonLongTermAndBefore = data.filterNotLongterm()

                        for (e in dataNonLongTermAndBefore.groupedByDate()) {

                            if (e.value.isEmpty()) continue

                            model.add(W.listHeaderWidget(e.key, cnt == 0))

                            model.addAll(
                                ListItemResolver.resolve(
                                    e.value.map { ListItem(it, null) },
                                    navigator,
                                    activity
                                )
                            )
                            cnt++
                        }

                    }
                    // Runs on every emission, including the empty case, so the loading indicator
                    // shown above is hidden either way.
                    w.adapter?.updateDataUsingDiff(model)

                    w.hideLoading()

                })

            // The first mode ends here and never posts a section guid.
            return

        }


        // The second mode starts by posting the guid, which SectionViewModel uses to load the
        // sections read below.
        sectionViewModel.sectionGuid.postValue(section.guid)

        // These locals are captured by the observers and keep their values across emissions.
        // lastSvm and lastFilters skip a rebuild when neither the sections nor the filters have
        // changed. treeObserver holds the current filterTree observer.
        var lastSvm: List<SectionFull>? = null
        var lastFilters: TreeMap<String, Set<String>>? = null
        var treeObserver: Observer<FilterTree>? = null

        // When filteredSecEag or zip returns null, nothing is observed.
        sectionViewModel.filteredSecEag(
            controls = setOf(ControlType.FROM_TO_FILTER),
            sections = sectionViewModel.sections
        )?.let { data ->

            data.zip(newEventsViewModel.filters)?.let { data ->

                data.observe(viewLifecycleOwner) { tupple ->

                    treeObserver?.let { sectionViewModel.filterTree.removeObserver(it) }
                    // Before a new filterTree observer is added, the previous one is removed, so
                    // each zip emission leaves only one tree observer.
                    sectionViewModel.filterTree.observe(viewLifecycleOwner, Observer<FilterTree> { tree ->


                        if (sectionViewModel.sections.value != lastSvm || tupple.second != lastFilters) {

                            // The != checks compare with equals, so an emission with equal
                            // sections and an equal filter map leaves the list untouched; a tree
                            // emission alone does not rebuild either.
                            lastSvm = sectionViewModel.sections.value
                            lastFilters = tupple.second

                            // The main section is matched by guid within the loaded sections. Its
                            // items get the same relevant-date filter and DatesComparator sort as
                            // in the first mode.
                            val main =
                                sectionViewModel.sections.value?.firstOrNull { it.guid == section.guid }
                            val mainItems = main?.items?.let {

                                it.filter { ItemUtils.getRelevantDates(it.dates)?.isNotEmpty() == true }
                                    .sortedWith(
                                        DatesComparator
                                    )
                            }

                            model.clear()


                            val highlightedItems = mainItems?.filterHighlighted()

                            // The slider appears only when at least one item has the highlighted
                            // attribute.
                            if (!highlightedItems.isNullOrEmpty()) {

                                model.add(
                                    W.slideWidget(
                                        ArrayList(highlightedItems
                                            .map { item ->

                                                SlideWidget.SliderItem(
                                                    "",
                                                    item.title
                                                        ?: appContext.getString(R.string.events),
                                                    null,
                                                    item.thumbnailUrl,
                                                    item.thumbnailPath?.value,
                                                    onClickListener = View.OnClickListener {
                                                        navigator?.navigateToDetail(
                                                            null,
                                                            item.guid,
                                                            null
                                                        )
                                                    }
                                                )
                                            })
                                    ).apply {
                                        this.paddingTopPx = getDp(16)
                                        this.heightPx = getDp(160)
                                        this.cornerRadiusPx = getDp(6f)
                                        this.spaceBetwenImagesPx = getDp(8)
                                        // Each slider page takes 0.3 of the width, so about three
                                        // pages show at once, with 8 dp gaps between them.
                                        this.pageWidthPercent = 0.3f
                                        this.textGravity = Gravity.BOTTOM
                                    }
                                )
                            }

                            // The long-term row is always added, even when its count is 0.
                            val countLongTerm = mainItems?.filterLongterm()?.size ?: 0

                            model.add(
                                EventsFilterWidget("Dlouhodobé").apply {
                                    this.title =
                                        appContext.getString(R.string.long_term)
                                    this.paddingBottomPx = getDp(2)
                                    this.count = countLongTerm
                                    this.setOnClickListener {
                                        // The click handler recomputes the list from the captured
                                        // mainItems, so it shows the same items that were counted
                                        // at rebuild time.
                                        val data = mainItems?.filterLongterm() ?: emptyList()
                                        showEventsSimple(
                                            getString(
                                                R.string.long_term_events_INT_ARG,
                                                data.size
                                            ), data
                                        )
                                    }
                                }
                            )

                            val countImportant = mainItems?.filterImportant()?.size ?: 0

                            // The important row is added only when at least one item carries the
                            // important attribute.
                            if (countImportant > 0)
                                model.add(
                                    EventsFilterWidget("Důležité").apply {
                                        this.paddingTopPx = getDp(0)
                                        this.paddingBottomPx = getDp(2)
                                        this.title =
                                            appContext.getString(R.string.important)
                                        this.count = countImportant
                                        this.setOnClickListener {
                                            val data = mainItems?.filterImportant() ?: emptyList()
                                            showEventsSimple(
                                                appContext.getString(
                                                    R.string.important_events_INT_ARG,
                                                    data.size
                                                ), data
                                            )
                                        }

                                    }
                                )


                            // Each saved filter becomes one row titled by its key. The value set
                            // trims a copy of the current tree; when deepCopySimple returns null,
                            // that filter is skipped.
                            tupple.second?.let { map ->
                                for (e in map.entries) {

                                    val title = e.key

                                    val tempTree = tree.deepCopySimple(e.value) ?: continue

                                    model.add(
                                        EventsFilterWidget(title).apply {
                                            this.paddingTopPx = getDp(0)
                                            this.paddingBottomPx = getDp(2)
                                            this.title = title
                                            // Removing the filter from prefs and reposting the map
                                            // changes tupple.second, which passes the guard above
                                            // and rebuilds the list without that row.
                                            this.cancelOnClick = View.OnClickListener {
                                                CityguidePrefs.removeNewEventsFilter(e.key)
                                                newEventsViewModel.filters.postValue(
                                                    CityguidePrefs
                                                        .getNewEventsFilter()
                                                )
                                            }


                                            // The count is stored once, at rebuild; the click
                                            // handler below filters again but puts this stored
                                            // count in the title.
                                            this.count = filteredItems(mainItems, tempTree).size

                                            this.setOnClickListener {

                                                showEventsSimple(
                                                    "${this.title} (${this.count})",
                                                    filteredItems(mainItems, tempTree)
                                                )

                                            }

                                        }
                                    )

                                }
                            }

                            // The add row is shown while fewer than three filters are saved; with
                            // three saved filters it is hidden.
                            if (tupple.second == null || tupple.second!!.size < 3)
                                model.add(NewFilterEventWidget("+ Přidat filtr").apply {
                                    this.paddingTopPx = getDp(4)
                                    this.paddingBottomPx = getDp(4)
                                    this.title = appContext.getString(R.string.add_filter)
                                    this.accessibilityContentDescription =
                                        getString(R.string.access_add_filtered_event)
                                    this.setOnClickListener {

                                        showAddFilteredDialog()
                                    }
                                })


                            if (mainItems.isNullOrEmpty()) {

                                model.add(W.baseTextWidget(appContext.getString(R.string.unavailable_events)))


                            } else {
                                var cnt = 0

                                // Here the items are wrapped with the main section, while the
                                // first mode passes null for it.
                                for (e in mainItems.filterNotLongterm().groupedByDate()) {

                                    if (e.value.isEmpty())
                                        continue

                                    model.add(W.listHeaderWidget(e.key, cnt == 0))

                                    model.addAll(
                                        ListItemResolver.resolve(
                                            e.value.map { ListItem(it, main) },
                                            navigator,
                                            activity
                                        )
                                    )
                                    cnt++
                                }

                            }

                            // This path diffs by string id, while the first mode uses
                            // updateDataUsingDiff.
                            w.adapter?.updateDataUsingDiffByIdStr(model)
                            w.hideLoading()

                        }

                    }.also { treeObserver = it })


                }


            }


        }


    }


    /**
     * The range filter is turned on either by a FROM_TO_FILTER control or by the flag in the
     * first-mode arguments, so child screens keep the calendar action.
     */
    override fun handleControlsToolbar(controls: List<ControlFull>) {
        super.handleControlsToolbar(controls)
        val hasFromTo =
            controls.any { it.type == ControlType.FROM_TO_FILTER.value } ||
                    arguments?.getBoolean(BUNDLE_KEY_HAS_FROM_TO) == true

        if (hasFromTo) {
            sectionViewModel.filterFromTo.postValue(true)

            val fromToBadgeMenuItem =
                createBadgedMenuItem(
                    appContext.getString(R.string.filter),
                    Icon(
                        "assets://calendar_filter",
                        appContext.getThemeColor(R.attr.toolbarMenuItemTint)
                    ).drawable, {

                        // Opens the shared filter dialog for this section in the NEW_EVENTS usage;
                        // the range it sets reaches the filterFrom and filterTo observers below.
                        FilterHelper.showFilterDialog(
                            section.guid,
                            sectionColor,
                            childFragmentManager,
                            FilterUsage.NEW_EVENTS
                        )
                    }
                )

            // Returns early when the menu item has no action view or no badge view. When the badge
            // is shown, it is resized to 14 dp in both width and height.
            fun updateBadge(fromToBadgeMenuItem: MenuItem?, isVisible: Boolean) {
                val badge =
                    fromToBadgeMenuItem?.actionView?.findViewById<TextView>(
                        R.id.badgeTextView
                    ) ?: return

                badge.visible(isVisible)
                if (isVisible) {
                    badge.setBackgroundResource(R.drawable.badge_background_primary)
                    // Set custom size
                    val size = 14
                    val params = badge.layoutParams as FrameLayout.LayoutParams
                    params.width = getDp(size)
                    params.height = getDp(size)
                    badge.layoutParams = params
                }
            }

            // Each observer also checks the other bound, so the badge shows when either bound is
            // set; for example, from set and to null still shows it.
            sectionViewModel.filterFrom.observe(viewLifecycleOwner) {

                updateBadge(fromToBadgeMenuItem, (it != null || sectionViewModel.filterTo.value != null))
            }

            sectionViewModel.filterTo.observe(viewLifecycleOwner) {
                updateBadge(fromToBadgeMenuItem, (it != null || sectionViewModel.filterFrom.value != null))
            }
        }
    }

    /**
     * The tag check stops a second dialog from opening on quick taps.
     */
    private fun showAddFilteredDialog() {
        val tag = "dialog_filter_events"
        if (childFragmentManager.findFragmentByTag(tag) != null) return

        val dialog = NewEventsFilterDialog.newInstance()

        dialog.show(childFragmentManager.beginTransaction(), tag)
        // Running the pending transaction creates the dialog's window now, so the resizing below
        // can find it.
        childFragmentManager.executePendingTransactions()

        dialog.apply {
            val window = this.dialog?.window ?: return@apply
            val params = WindowManager.LayoutParams().apply {
                copyFrom(window.attributes)
                // The window is set to 60 percent of the screen width, for example 648 px on a
                // 1080 px screen, with the height wrapping its content.
                width = (resources.displayMetrics.widthPixels * 0.6).toInt()
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
            window.attributes = params
        }
    }

    /**
     * Forwards the current range and flag, so the screen that opens keeps the same from/to filter.
     */
    private fun showEventsSimple(title: String, items: List<ItemFull>) {

        val from = sectionViewModel.filterFrom.value
        val to = sectionViewModel.filterTo.value
        val fromTo = sectionViewModel.filterFromTo.value ?: false
        showEventsSimple(title, items, fromTo, from, to)
    }

    /**
     * Wraps the given items in a temporary SectionFull and navigates to a first-mode instance of
     * this fragment built from it.
     */
    private fun showEventsSimple(
        title: String,
        items: List<ItemFull>,
        fromTo: Boolean = false,
        from: Calendar? = null,
        to: Calendar? = null
    ) {

        val fSection = SectionFull().apply {
            this.guid = 2135412L
            this.title = title
            this.items = items
        }

        navigator?.navigate(
            newInstanceWithSectionFromMemory(
                fSection,
                fromTo,
                from,
                to
            )
        )
    }

    /**
     * mutableMapOf keeps insertion order, so the groups and their header texts appear in the order
     * they are put here. An item with several start dates can fall into more than one group.
     */
    private fun List<ItemFull>.groupedByDate(): Map<String, List<ItemFull>> {
        val map = mutableMapOf<String, List<ItemFull>>()

        map["Dnes"] = this.filterToday()
        map["Zítra"] = this.filterTommorow()
        map["Pozítří"] = this.filterDayAfterTommorow()
        map["Déle"] = this.filterAfter()

        return map
    }

    /**
     * These three checks succeed when any of the item's dates has a start that DateUtils compares
     * as before, same or after the given day. Dates without a start are ignored.
     */
    private fun ItemFull.startsBeforeDay(date: Date): Boolean {
        return this.dates.any { it.startDate?.let { start -> DateUtils.isBefore(start, date) } == true }

    }

    private fun ItemFull.startsAtDay(date: Date): Boolean {
        return this.dates.any { it.startDate?.let { start -> DateUtils.isSame(start, date) } == true }

    }

    private fun ItemFull.startsAfterDay(date: Date): Boolean {
        return this.dates.any { it.startDate?.let { start -> DateUtils.isAfter(start, date) } == true }

    }

    /**
     * Uses the first start and last end among the relevant dates, and the whole-day difference
     * must exceed 5. For example, six and a half days gives 6, which is long-term, while exactly
     * five days gives 5, which is not.
     */
    private fun ItemFull.isLongterm(): Boolean {

        val relDates = ItemUtils.getRelevantDates(this.dates) ?: return false

        if (relDates.isEmpty()) return false

        val startDate = (relDates.firstOrNull { it.startDate != null })?.startDate

        val endDate = (relDates.lastOrNull { it.endDate != null })?.endDate

        // An item without both a start and an end is never long-term.
        if (startDate == null || endDate == null) return false

        val daysDifference =
            (endDate.time - startDate.time) / (1000 * 60 * 60 * 24)

        val longTime = 5

        return daysDifference > longTime
    }

    private fun List<ItemFull>.filterBeforeAndLongTerm(): List<ItemFull> {

        return this
            .filter { it.startsBeforeDay(Date()) && it.isLongterm() }
    }

    private fun List<ItemFull>.filterToday(): List<ItemFull> {

        return this
            .filter { it.startsAtDay(Date()) }
    }

    private fun List<ItemFull>.filterTommorow(): List<ItemFull> {

        return this
            .filter {

                it.startsAtDay(Date().addXdays(1))
            }
    }

    private fun List<ItemFull>.filterDayAfterTommorow(): List<ItemFull> {

        return this
            .filter {

                it.startsAtDay(Date().addXdays(2))
            }
    }

    /**
     * Matches start dates after the day two days from now, which excludes the today, tomorrow and
     * day-after groups.
     */
    private fun List<ItemFull>.filterAfter(): List<ItemFull> {

        return this
            .filter {

                it.startsAfterDay(Date().addXdays(2))
            }
    }

    private fun List<ItemFull>.filterNotLongterm(): List<ItemFull> {
        return this
            .filter { !it.isLongterm() }
    }

    private fun List<ItemFull>.filterLongterm(): List<ItemFull> {
        return this
            .filter { it.isLongterm() }
    }

    /**
     * An item counts as important when any of its attributes has the EVENT_IMPORTANT type.
     */
    private fun List<ItemFull>.filterImportant(): List<ItemFull> {
        return this
            .filter {
                it.attributes.any { it.type ==
                        AttributeType.EVENT_IMPORTANT.value }
            }
    }

    private fun List<ItemFull>.filterByTags(tags: Set<String>): List<ItemFull> {
        return this
            .filter {
                it.attributes.any { attribute ->

                    attribute.type == AttributeType.TAG.value &&

                            attribute.value in tags

                }
            }
    }

    /**
     * Same attribute check as filterImportant, but for the EVENT_HIGHLIGHTED type that feeds the
     * slider.
     */
    private fun List<ItemFull>.filterHighlighted(): List<ItemFull> {
        return this
            .filter {
                it.attributes.any { it.type ==
                        AttributeType.EVENT_HIGHLIGHTED.value }
            }
    }

    /**
     * Keeps the items that the trimmed tree accepts, and returns an empty list when mainItems is
     * null.
     */
    private fun filteredItems(
        mainItems: List<ItemFull>?,
        tempTree: FilterTree
    ): List<ItemFull> {
        return mainItems?.filter {
            tempTree.shouldShowItem(it)
        } ?: emptyList()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
