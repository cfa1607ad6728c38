/*
 * Builds the ticket filter dialog: a list of switch rows for a date range, ticket statuses,
 * categories and the user's own tickets, filled from the ticketsViewModel of the parent fragment,
 * whether that parent is TicketProfiListFragment or TicketProfiMapFragment. The first values of
 * the view model's LiveData build the rows once. After that, every switch change is written
 * straight to TicketPrefs or TicketProfiPrefs-derived settings instead of back to the view model.
 * Header switches push their state down to the matching rows found by idString in the adapter
 * model, and each row recomputes its header's state. The date rows open DatePickerDialogs whose
 * min and max bounds follow the view model's filterFrom and filterTo observers. onCreateDialog
 * must create the adapter before loadData, and a left-to-right fling over the list dismisses the
 * dialog.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.TicketProfiPrefs
import cz.jalmevel.cityguide.widget.DateFilterWidget
import cz.jalmevel.cityguide.widget.MPFilterRowWidget
import cz.jalmevel.cityguide.widget.MpFilterHeaderWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.network.experimental.zip
import cz.jalmevel.et_kutils.tickets.TicketCategory
import cz.jalmevel.et_kutils.tickets.TicketPrefs
import cz.jalmevel.et_kutils.tickets.TicketStatus
import cz.jalmevel.et_kutils.widgetBase.MyBaseDynamicWidgetDialogFragment
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class TicketProfiFilterDialogFragment : MyBaseDynamicWidgetDialogFragment() {
    var sectionGuid: Long? = null
    /**
     * Created with the application context when the fragment is constructed; the item touch
     * listener in onCreateDialog feeds it every intercepted event.
     */
    val detector = GestureDetectorCompat(appContext, RecyclerViewOnGestureListener())
    /**
     * Read once at construction and used as the background of every header row.
     */
    var sectionColor: Int = appContext.getThemeColor(R.attr.primaryEtColor)

    override fun initAdditional() {
    }

    override fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
        return MyDynamicWidgetRecyclerAdapter(requireActivity(), MyMapperContext())
    }


    /**
     * If the parent is neither fragment type, no view model is found and no rows are built; at
     * most one of the two casts can succeed.
     */
    override fun loadData() {
        super.loadData()
        (parentFragment as? TicketProfiListFragment)?.ticketsViewModel?.let { vm ->
            zip(vm.status, vm.categories, vm.myTicketsOnly, vm.filterFromTo).observeOnce { triple -> (showData(triple.first, triple.second, triple.third))}
        }
        (parentFragment as? TicketProfiMapFragment)?.ticketsViewModel?.let { vm ->
            zip(vm.status, vm.categories, vm.myTicketsOnly, vm.filterFromTo).observeOnce { triple -> (showData(triple.first, triple.second, triple.third))}
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        initAdditional()

        if (recyclerView?.parent == null){
            recyclerView =  RecyclerView(requireContext())
        }else{
            recyclerView = null
            recyclerView = RecyclerView(requireContext())
        }
        val layout = requireActivity().layoutInflater.inflate(R.layout.dialog_filter, null)

        // Whatever the branches above assigned, the list actually shown is the RecyclerView inside
        // the inflated dialog_filter layout.
        recyclerView = layout.findViewById(R.id.recyclerView)
        layoutManager = LinearLayoutManager(activity)
        if (recyclerView?.layoutManager == null) recyclerView?.layoutManager = layoutManager

        // The adapter must exist before loadData, because showData hands its model to
        // adapter?.updateDataUsingDiffByIdStr and does nothing if the adapter is null.
        if (adapter == null) adapter = createAdapter()
        loadData()
        if (recyclerView?.adapter == null) recyclerView?.adapter = adapter

        val builder = AlertDialog.Builder(requireActivity(), R.style.FilterDialogTheme)
        builder.setView(layout)
        val dialog: Dialog = builder.create()

        recyclerView?.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent) : Boolean {
                // Returning false lets the touch still reach the rows' switches; the detector only
                // watches for flings.
                detector.onTouchEvent(e)
                return false
            }
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })

        dialog.window?.attributes?.apply {
            // Pins the dialog to the top right corner with no margin and plays the
            // FilterDialogAnimation style when it opens and closes.
            gravity = Gravity.TOP or Gravity.RIGHT
            horizontalMargin =  0f
            verticalMargin =  0f
            windowAnimations = R.style.FilterDialogAnimation
        }
        return dialog
    }

    /**
     * Rows are added in a fixed order: date header, date rows, status header if there are
     * statuses, status rows, category header if there are categories, category rows, and the
     * my-tickets header; callbacks later find rows by idString, so these ids must stay distinct.
     */
    fun showData(status: MutableMap<Int, Boolean>?, categories: List<TicketCategory>?, myTickets: String?) {
        val model = MyDynamicWidgetListModel()

        val vm = (parentFragment as? TicketProfiListFragment)?.ticketsViewModel ?: (parentFragment as? TicketProfiMapFragment)?.ticketsViewModel

        val headerDateWidget = MpFilterHeaderWidget("dateHeader")
        headerDateWidget.setHeaderText("Datum")
        headerDateWidget.setBackgroundColor(sectionColor)
        // Only an explicit true checks the header; a null or false filterFromTo leaves it off.
        headerDateWidget.setChecked(vm?.filterFromTo?.value == true)
        headerDateWidget.setOnCheckedChanges{
            _, checked -> TicketPrefs.dateFilter = checked
        }
        model.add(headerDateWidget)
        model.addAll(renderFromToWidgets())

        if (!status.isNullOrEmpty()){
            val headerStateWidget = MpFilterHeaderWidget("stateHeader")
            headerStateWidget.setHeaderText("Stav")
            headerStateWidget.setBackgroundColor(sectionColor)
            // Checked only when every status is on, e.g. {1=true, 2=false} gives an unchecked
            // header.
            headerStateWidget.setChecked(status.values.all { it })
            headerStateWidget.setOnCheckedChanges{
                    _, checked ->
                        status.forEach { entry ->
                            (adapter?.model?.firstOrNull { it.idString == entry.key.toString() } as? MPFilterRowWidget)?.switchFromParent(checked)
                        }
                        val statuses = status.keys.map { it.toString() }
                        if (checked) TicketPrefs.addCheckedFilter("STATUS", statuses)
                        else TicketPrefs.removeCheckedFilter("STATUS", statuses)
            }
            model.add(headerStateWidget)
        }


        status?.forEach {
                stat -> val stateWidget = MPFilterRowWidget(stat.key.toString() ?: "-1")
                val st =  TicketStatus.getStateBytId(stat.key)
                stateWidget.setText(st?.text ?: "")
                stateWidget.setChecked(stat.value)
                stateWidget.setOnCheckedChanges { _, checked ->
                    val headerWidget = adapter?.model?.firstOrNull { it.idString == "stateHeader" } as? MpFilterHeaderWidget
                    // Writing into the shared status map lets both this row and the header closure
                    // see the latest state when they compute all { it }.
                    status[stat.key] = checked
                    // Recomputes the header from the map; turning on the last false status makes
                    // the header checked.
                    headerWidget?.chengeCheckWithoutChange(status.values.all { it })
                    if (checked) TicketPrefs.addCheckedFilter("STATUS", listOf(stat.key.toString()))
                    else TicketPrefs.removeCheckedFilter("STATUS", listOf(stat.key.toString()))
            }
            model.add(stateWidget)
        }

        if (!categories.isNullOrEmpty()){
            val headerWidget = MpFilterHeaderWidget("catHeader")
            headerWidget.setHeaderText("Kategorie")
            headerWidget.setBackgroundColor(sectionColor)
            headerWidget.setChecked(categories.all { it.checked })
            headerWidget.setOnCheckedChanges{
                _, checked ->
                        categories.forEach{
                            (adapter?.model?.firstOrNull { item -> item.idString == it.id } as? MPFilterRowWidget)?.switchFromParent(checked)
                        }
                        val categoryIds = categories.map { it.id }
                        if (checked) TicketPrefs.addCheckedFilter("CATEGORY", categoryIds)
                        else TicketPrefs.removeCheckedFilter("CATEGORY", categoryIds)
            }
            model.add(headerWidget)
        }

        categories?.forEach {
            category -> val categoryWidget = MPFilterRowWidget(category.id)
            categoryWidget.setText(category.name ?: "")
            categoryWidget.setChecked(category.checked)
            categoryWidget.setOnCheckedChanges { _, checked ->
                val headerWidget = adapter?.model?.firstOrNull { it.idString == "catHeader" } as? MpFilterHeaderWidget
                // Updates the checked flag in the shared categories list so the all-checked test
                // on the next line counts this change.
                categories.find { item -> item.id == category.id }?.checked = checked
                headerWidget?.chengeCheckWithoutChange(categories.all { item -> item.checked })
                if (checked) TicketPrefs.addCheckedFilter("CATEGORY", listOf(category.id))
                else TicketPrefs.removeCheckedFilter("CATEGORY", listOf(category.id))
            }
            model.add(categoryWidget)
        }

        val myWidget = MpFilterHeaderWidget("myTickets")
        myWidget.setHeaderText("Mé závady")
        myWidget.setBackgroundColor(sectionColor)
        // Checked when myTickets holds any non-blank text; null, empty or whitespace leaves it
        // off.
        myWidget.setChecked(!myTickets.isNullOrBlank())
        myWidget.setOnCheckedChanges {
            _, checked ->
                        val id =  if (checked) TicketProfiPrefs.response?.data?.id
                        else null
                        TicketPrefs.onlyMyTickets = id
        }
        model.add(myWidget)

        // The adapter diffs the new model against the old one by idString.
        adapter?.updateDataUsingDiffByIdStr(model)
    }

    /**
     * Needs a view model from one of the two parent types: filterTo is dereferenced with !! below,
     * so without one this throws NullPointerException.
     */
    private fun renderFromToWidgets(): List<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>> {
        val filterFrom = (parentFragment as? TicketProfiListFragment)?.ticketsViewModel?.filterFrom ?: (parentFragment as? TicketProfiMapFragment)?.ticketsViewModel?.filterFrom
        val filterTo = (parentFragment as? TicketProfiListFragment)?.ticketsViewModel?.filterTo ?: (parentFragment as? TicketProfiMapFragment)?.ticketsViewModel?.filterTo
        val filterFromTo = (parentFragment as? TicketProfiListFragment)?.ticketsViewModel?.filterFromTo ?: (parentFragment as? TicketProfiMapFragment)?.ticketsViewModel?.filterFromTo
        val now: Calendar = Calendar.getInstance()
        val years2: Calendar = Calendar.getInstance()
        // Default upper bound for the from picker: the current moment plus two years.
        years2.add(Calendar.YEAR, 2)
        val dpdFrom1 = getDatePicker(now) { calendar ->
            TicketPrefs.calendarFrom = calendar
            TicketPrefs.dateFilter = true
            (adapter?.model?.getByStringId("dateHeader") as? MpFilterHeaderWidget)?.chengeCheckWithoutChange(true)
        }.apply { maxDate = (filterTo!!.value ?: years2) }
        val dpdTo1 = getDatePicker(now) { calendar ->
            calendar.set(Calendar.HOUR_OF_DAY, 23)
            calendar.set(Calendar.MINUTE, 59)
            calendar.set(Calendar.SECOND, 59)
            calendar.set(Calendar.MILLISECOND, 999)
            TicketPrefs.calendarTo = calendar
            // Picking either date also switches the date filter on and checks the date header.
            TicketPrefs.dateFilter = true
            (adapter?.model?.getByStringId("dateHeader") as? MpFilterHeaderWidget)?.chengeCheckWithoutChange(true)
        }.apply { filterFrom?.value?.let { minDate = (it) } }

        // Clearing the start date switches the date filter off only if no end date is set and the
        // filter was on; filterTo is read when the clear is clicked.
        val btnFrom1 = getDateFilterWidget("od:", dpdFrom1, "DatepickerdialogFrom") {
            TicketPrefs.calendarFrom = null
            // Without any date left the date filter is switched off
            if (filterTo?.value == null && filterFromTo?.value == true) {
                TicketPrefs.dateFilter = false
                (adapter?.model?.getByStringId("dateHeader") as? MpFilterHeaderWidget)?.chengeCheckWithoutChange(false)
            }
        }
        val btnTo1 = getDateFilterWidget("do:", dpdTo1, "DatepickerdialogTo") {
            TicketPrefs.calendarTo = null
            if (filterFrom?.value == null && filterFromTo?.value == true) {
                TicketPrefs.dateFilter = false
                (adapter?.model?.getByStringId("dateHeader") as? MpFilterHeaderWidget)?.chengeCheckWithoutChange(false)
            }
        }

        // Observers are tied to this fragment's lifecycle; each new start date updates the button
        // text and becomes the end picker's minimum.
        filterFrom?.observe(this) {
            it?.let {
                btnFrom1.setText("${getFormattedDate(it)}")
                btnFrom1.setSelected(true)
                dpdTo1.setMinDate(it)
            } ?:let {
                btnFrom1.setText(appContext.getString(R.string.select_date))
                btnFrom1.setSelected(false)
            }
            btnFrom1.update()
        }

        // A set end date caps the start picker; clearing it restores the two-year cap.
        filterTo!!.observe(this) {
            it?.let {
                btnTo1.setText("${getFormattedDate(it)}")
                btnTo1.setSelected(true)
                dpdFrom1.maxDate = (it)
            } ?:let {
                btnTo1.setText(appContext.getString(R.string.select_date))
                btnTo1.setSelected(false)
                dpdFrom1.maxDate = (years2)
            }
            btnTo1.update()
        }

        // Both date rows are each followed by a divider row.
        return listOf(
                btnFrom1,
                W.fiterDividerWidget(),
                btnTo1,
                W.fiterDividerWidget()
        )
    }



    private fun getDatePicker(
            now: Calendar,
            callBack: (Calendar) -> Unit
    ) =
            DatePickerDialog.newInstance(
                    { _, year, monthOfYear, dayOfMonth ->
                        val from = Calendar.getInstance()
                        // Sets midnight of the picked day; the seconds and milliseconds of the
                        // fresh Calendar still hold the current clock values.
                        from.set(year, monthOfYear, dayOfMonth, 0, 0)
                        callBack(from)
                    },
                    now[Calendar.YEAR],
                    now[Calendar.MONTH],
                    now[Calendar.DAY_OF_MONTH]
            ).apply {
                // Uses the same theme colour as the header default.
                setAccentColor(appContext.getThemeColor(R.attr.primaryEtColor))
            }

    private fun getDateFilterWidget(
            text: String,
            dialog: DatePickerDialog,
            tag: String,
            callbackCancel: () -> Unit
    ): DateFilterWidget {
        val btn = DateFilterWidget()
        btn.setFrom(text)

        btn.setOnClick {
            // The tag names the picker in parentFragmentManager, so From and To pickers are shown
            // under separate tags.
            dialog.show(parentFragmentManager, tag)
        }
        btn.setOnCancelClick {
            callbackCancel.invoke()
        }

        btn.setActivatedBg(appContext.getETColor(R.color.white))
        btn.setActivatedTextColor(R.color.black)
        btn.setDeactivatedBg(R.color.white)
        btn.setDeactivatedTextColor(appContext.getETColor(R.color.black))

        return btn
    }

//-------------Date format----------------------------------

    private fun getFormattedDate(calendar: Calendar): String {
        // Builds a new formatter on each call with Czech month names, pattern "d. MMMM. yyyy".
        val format = SimpleDateFormat("d. MMMM. yyyy", Locale("cs", "CZ"))
        val date = Date()
        date.time = calendar.timeInMillis
        return format.format(date).toString()
    }



    companion object {
        /**
         * Distance in pixels and velocity in pixels per second, compared against the fling's start
         * and end points.
         */
        private const val SWIPE_MIN_DISTANCE = 120
        private const val SWIPE_THRESHOLD_VELOCITY = 200
        /**
         * Creates the fragment with an empty argument bundle; nothing is read from it.
         */
        fun newInstance(): TicketProfiFilterDialogFragment {
            val frag = TicketProfiFilterDialogFragment()
            val bundle = Bundle()
            frag.arguments = bundle
            return frag
        }
    }

    // Closes the dialog on a left to right swipe over the list
    inner class RecyclerViewOnGestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent,
                velocityX: Float,
                velocityY: Float
        ): Boolean {
            // Without a start event there is no distance to measure, so the default handling runs.
            if (e1 == null) return super.onFling(e1, e2, velocityX, velocityY)
            // Horizontal tests come first, so a diagonal fling that passes both counts as
            // horizontal; only left to right acts, e.g. x 100 to 300 is 200 > 120 and, with
            // |velocityX| above 200, dismisses the dialog.
            if (e1.x - e2.x > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // right to left swipe
            } else if (e2.x - e1.x > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // left to right swipe
                dialog?.dismiss()
            } else if (e1.y - e2.y > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                // bottom to Top
            } else if (e2.y - e1.y > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                // top to bottom swipe
            }
            return super.onFling(e1, e2, velocityX, velocityY)
        }
    }
}
