/*
 * Shows the upcoming dated items of a section as a tappable list and lets the user plan or cancel
 * reminder notifications for each one through WorkManager. showData builds the model once. It then
 * pairs the view model's filtered sections with the live list of work tagged BLOCK_CLEANING and
 * rebuilds the list rows each time that pair is delivered. Tapping a row opens a confirmation
 * dialog in prepareWoker, which either cancels the item's three uniquely named works or schedules
 * up to three through planWorker. Scheduled work carries the same tags that showData reads back,
 * so rows re-sort and change icons when work is planned, cancelled or finished.
 */
package cz.jalmevel.cityguide.fragment

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.ListItem
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.model.ControlFull
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.utils.IconStateType
import cz.jalmevel.cityguide.viewModel.SectionViewModel
import cz.jalmevel.cityguide.widget.BusinessCardWidget
import cz.jalmevel.cityguide.widget.ListItemWidgetHeader
import cz.jalmevel.cityguide.widget.ListItemWidgetV2
import cz.jalmevel.cityguide.widget.SearchWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.cityguide.worker.CleaningWorker
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.showOkCancelDialog
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.network.experimental.zip
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import java.util.Calendar
import java.util.concurrent.TimeUnit

class BlockCleaningFragment : SectionWidgetFragment() {
    private val sectionViewModel : SectionViewModel by viewModels()

    override fun showData() {
        val model = model
        // The model field outlives a single call, so a non-empty model means the list and its
        // observer were already set up, and returning here keeps a second observer from being
        // attached.
        if(model.size > 0)
            //already filled
            return
        w.showLoading()
        sectionViewModel.sectionGuid.postValue(section.guid)

        // Runs before the model is filled because it may create searchWidget, which is then placed
        // at the top of the list.
        handleControls(section.controls)
        model.clear()
        searchWidget?.let {
            model.add(it)
            model.add(W.separatorWidget().also {
                it.marginLeftPx = 0
                it.marginRightPx = 0
            })
        }

        val controlsSet = section.controls.mapNotNull {
            ControlType.fromInt(it.type)
        }.toSet()

        // Every reminder planned by planWorker carries this tag, so this LiveData reflects each
        // enqueued, cancelled or finished reminder.
        val notifications : LiveData<MutableList<WorkInfo>> =
            WorkManager.getInstance(appContext)
                .getWorkInfosByTagLiveData("BLOCK_CLEANING")

        // The zipped result is read in the observer as a pair, with the sections first and the
        // work infos second.
        val l = sectionViewModel.filteredSecEag(controlsSet, sectionViewModel.sections)?.zip(
            notifications)


        l?.observe(viewLifecycleOwner) { tupple ->
            val list : List<SectionFull>? = tupple.first
            val plannedNotifications : List<WorkInfo>? = tupple.second
            if (list == null) return@observe
            w.showLoading()
            val listWidgetModels = mutableListOf<ListItem>()
            val plannedSections = mutableListOf<ListItem>()
            val otherSections = mutableListOf<ListItem>()
            // Only the items of the section this fragment shows are listed, and other sections in
            // the result are ignored.
            val main = list.firstOrNull { it.guid == section.guid}
            main?.items?.forEach { item ->
                val dateObj = item.dates.firstOrNull() ?: return@forEach
                val date = dateObj.startDate ?: return@forEach
                // Items whose first date has no start or lies in the past are left out. The rest
                // are split so that items with an unfinished reminder come before those without,
                // and each group keeps its original order.
                if (date.after(java.util.Date())) {
                    // An item counts as planned when any of its GUID-tagged works is not yet
                    // finished. Works that succeeded, failed or were cancelled don't count.
                    val pendingNotification = plannedNotifications?.filter {
                        it.tags.contains("GUID=${item.guid}")
                    }?.firstOrNull {
                        !it.state.isFinished
                    }
                    if(pendingNotification != null){
                        plannedSections.add(ListItem(parentSection = main, item = item))
                    } else {
                        otherSections.add(ListItem(parentSection = main, item = item))
                    }
                }
            }
            listWidgetModels.addAll(plannedSections)
            listWidgetModels.addAll(otherSections)
            // Drops the rows of the previous delivery so each delivery rebuilds the list from
            // scratch.
            model.removeAll { it is ListItemWidgetHeader || it is SpaceWidget || it is ListItemWidgetV2 || it is BusinessCardWidget ||
                    it is TextWidget}
            model.add(SpaceWidget().also { it.heightPx = getDp(8) })

            listWidgetModels.forEach {
                val item : ItemFull = it.item ?: return@forEach
                val dateObj = item.dates.firstOrNull() ?: return@forEach
                val date = dateObj.startDate ?: return@forEach
                val pendingNotification = plannedNotifications?.filter {
                    it.tags.contains("GUID=${item.guid}")
                }?.firstOrNull {
                    !it.state.isFinished
                }

                // Despite the name, true means the item has an unfinished reminder. This flag
                // drives the icon, the click action and the widget id.
                val inPast = pendingNotification != null
                // Adding the flag to the id string makes the diff treat the planned and unplanned
                // forms of one item as different rows, e.g. guid 42 gives "42true" or "42false".
                val widget = ListItemWidgetV2(-1, "${item.guid}$inPast")

                //if planned then clock else iconUrl
                val iconUrl = if(inPast) "assets://zvonek" else item.iconUrl
                // A missing or blank section color falls back to the theme's list icon tint.
                // Otherwise the stored hex, e.g. "FF0000", is parsed as "#FF0000".
                val iconColor : Int? = it.parentSection?.color.let {
                    if (it.isNullOrBlank()) getThemeColor(
                        appContext,
                        R.attr.listItemIconTintColor
                    )
                    else
                        Color.parseColor("#$it")
                }
                // A per-item icon state is looked up only for icons that openable2 accepts. All
                // other items get DEFAULT.
                val iconStateType = if(IconStateType.openable2(item.iconUrl)) {
                    IconStateType.getStateForItem(item.guid)
                } else {
                    IconStateType.DEFAULT
                }
                widget.icon = Icon(
                    iconUrl,
                    iconColor,
                    iconStateType = iconStateType
                )

                widget.setOnClickListener {
                    prepareWoker(inPast, item)
                }
                widget.titleText = item.title ?: ""
                widget.subtitleText = date.toString(FormatterUtils.FMT_EEEE_D_M_YYYY)
                widget.paddingLeftPx = 0
                widget.paddingRightPx = 0
                widget.paddingTopPx = 0
                widget.paddingBottomPx = 0
                widget.hideArrowIconIcon = true

                model.add(widget)
            }

            // When no list row was added, a single text shows the value of the section's
            // EMPTY_TEXT control, or the generic no-items string if there is no such control.
            if (model.count { widget ->
                    widget is ListItemWidgetHeader || widget is ListItemWidgetV2 || widget is BusinessCardWidget
                } < 1){
                model.add(W.baseTextWidget(section.controls.firstOrNull {
                    it.type == ControlType.EMPTY_TEXT.value
                }?.value ?: appContext.getString(R.string.no_items_found)))
            }


            //to set models

            w.adapter?.updateDataUsingDiffByIdStr(model)

            // Returns to the top after the diff update, so the reordered planned items are in
            // view.
            w.recyclerView?.scrollToPosition(0)
            w.hideLoading()
        }
    }

    // Asks the user to cancel the planned reminders or to plan new ones for the item
    private fun prepareWoker(isPlanned: Boolean, item: ItemFull) {
        // Cancels by unique name, so these three names must match the ones planWorker builds from
        // the companion prefixes and the item's guid.
        if (isPlanned) {
            context?.showOkCancelDialog(
                appContext.getString(R.string.notification_settings),
                appContext.getString(
                    R.string.notification_settings_block_cleaning_delete_STRING_ARG,
                    item.title
                ),
                { _: DialogInterface?, _: Int ->
                    WorkManager.getInstance(appContext)
                        .cancelUniqueWork("WEEK_BEFORE=${item.guid}")
                    WorkManager.getInstance(appContext)
                        .cancelUniqueWork("YESTERDAY=${item.guid}")
                    WorkManager.getInstance(appContext)
                        .cancelUniqueWork("TODAY=${item.guid}")
                })
        } else {
            //to create the workers (notifications)
            context?.showOkCancelDialog(
                appContext.getString(R.string.notification_settings),
                appContext.getString(
                    R.string.notification_settings_block_cleaning_add_STRING_ARG,
                    item.title
                ),
                { _: DialogInterface?, _: Int ->
                    val itemDate = item.dates.firstOrNull()?.startDate ?: return@showOkCancelDialog
                    val itemDateTimeInMS = itemDate.time
                    val oneDayInMs = 1000 * 60 * 60 * 24L
                    // Moves the calendar to initTimeMs when one is given, then to hours:00:00 of
                    // that day. Milliseconds are left as they were.
                    fun Calendar.setTimeAtHour(
                        initTimeMs: Long? = null,
                        hours: Int = 8){
                        initTimeMs ?.let { this.timeInMillis = initTimeMs }
                        this[Calendar.HOUR_OF_DAY] = hours
                        this[Calendar.MINUTE] = 0
                        this[Calendar.SECOND] = 0
                    }

                    //now
                    val currentDate = Calendar.getInstance().apply { setTimeAtHour(hours = 7) }

                    // Reminder times are 08:00 on the day a week before, the day before and the
                    // day of the item's date. For example, an item on the 15th gives the 8th, the
                    // 14th and the 15th at 08:00.
                    val weekBefore : Calendar = Calendar.getInstance().apply {
                        setTimeAtHour( initTimeMs = itemDateTimeInMS - 7 * oneDayInMs) }
                    val yesBefore : Calendar = Calendar.getInstance().apply {
                        setTimeAtHour(itemDateTimeInMS - 1 * oneDayInMs) }
                    val today : Calendar = Calendar.getInstance().apply { setTimeAtHour(itemDateTimeInMS) }



                    fun planPickUps(currentDate: Calendar, day: Calendar, dayString:String,
                                    tag: String){
                        // Compares against 07:00 of the current day rather than the current time,
                        // so any reminder time after that is scheduled, including 08:00 today.
                        if(currentDate.timeInMillis < day.timeInMillis) {
                            planWorker(
                                day,
                                appContext.getString(
                                R.string.STRING_ARG_block_cleaning_gonna_be_in_STRING_ARG,
                                dayString,
                                item.title
                            ),
                                item.guid, tag)
                        }
                    }
                    // The day-before reminder says tomorrow because it fires one day ahead of the
                    // date. Each call passes its own prefix, so the three works don't replace each
                    // other.
                    planPickUps(currentDate, today, appContext.getString(R.string.today), TODAY)
                    planPickUps(currentDate, yesBefore, appContext.getString(R.string.tomorrow), YESTERDAY)
                    planPickUps(currentDate, weekBefore, appContext.getString(R.string.in_week),
                        WEEK_BEFORE
                    )
                })
        }
    }

    /**
     * The delay is the gap from now to the reminder time in milliseconds; a reminder exactly two
     * days ahead gives 172800000. The BLOCK_CLEANING tag feeds the list in showData, and the GUID
     * tag links the work to its item.
     */
    fun planWorker(day: Calendar, text: String, itemGuid: Long, prefixForWorker: String){
        val now = Calendar.getInstance()

        val data = workDataOf("TEXT" to text)
        val duration = day.timeInMillis - now.timeInMillis
        val work: OneTimeWorkRequest = OneTimeWorkRequest.Builder(CleaningWorker::class.java)
            .setInputData(data)
            .addTag("BLOCK_CLEANING")
            .addTag("GUID=$itemGuid")
            .setInitialDelay(duration, TimeUnit.MILLISECONDS)
            .build()

        // REPLACE means planning the same item again swaps out the existing work with that prefix
        // instead of adding a second one.
        WorkManager.getInstance(appContext)
            .enqueueUniqueWork("$prefixForWorker=$itemGuid", ExistingWorkPolicy.REPLACE, work)
    }


    /**
     * Created only once by showSearch and kept with the fragment, so later calls reuse the same
     * search widget.
     */
    private var searchWidget: SearchWidget? = null
    /**
     * Holds every widget the list shows, in display order. It is filled once per fragment instance
     * and then updated in place by the observer.
     */
    private val model = MyDynamicWidgetListModel()

    companion object {
        // Prefixes of the unique work names, written as prefix=guid. prepareWoker cancels with the
        // same literal strings.
        const val TODAY = "TODAY"
        const val YESTERDAY = "YESTERDAY"
        const val WEEK_BEFORE = "WEEK_BEFORE"

        fun newInstance(swc: SectionBrief)
                = BlockCleaningFragment().apply {
            arguments = Bundle().apply {
                // Putting the section in the arguments keeps it available when the fragment is
                // re-created.
                putSerializable("BUNDLE_KEY_SECTION", swc)
            }
        }
    }

    /**
     * Only the first SEARCH control and the first SORT control are used, and further controls of
     * those types are ignored.
     */
    private fun handleControls(controls: List<ControlFull>) {
        controls.firstOrNull { it.type == ControlType.SEARCH.value }?.let {
            //SEARCH
            showSearch()
        }
        controls.firstOrNull { it.type == ControlType.SORT.value }?.let {
            //SORT
            handleSort(it)
        }
    }


    private fun showSearch() {
        // Creating the widget only once keeps repeated calls from replacing it or resetting the
        // search text.
        if (searchWidget == null) {
            searchWidget = W.searchWidget(
                { newText ->
                    sectionViewModel.searchText.value = newText
                },
                sectionColor
            )

            // Starts the search with empty text so the first filtering has a value to work with.
            sectionViewModel.searchText.postValue("")
        }
    }



    private fun handleSort(control: ControlFull) {
        // Only the first option counts. An empty option list, or an option without a type, leaves
        // the sort type unchanged.
        control.options.firstOrNull()?.let {
            sectionViewModel.sortType.postValue(it.type ?: return@let)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
