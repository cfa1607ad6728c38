/*
 * Shows either submitted tickets with a header or ticket drafts, depending on the
 * UNCOMPLETE_TICKETS argument. onCreate wires swipe-to-refresh and the view model's LiveData to
 * this fragment. refresh only posts that argument into showUncomplete. Rows are rebuilt whenever
 * allTickets emits a pair of tickets and drafts, which showData turns into widgets and diffs into
 * the TicketWidgetProvider's adapter. Menu items and the empty-list placeholder lead to ticket
 * creation, the profi list or filtering.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.annotation.DrawableRes
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.TicketProfiPrefs
import cz.jalmevel.cityguide.viewModel.MPError
import cz.jalmevel.cityguide.viewModel.TicketViewModel
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.defects.NoDefectsWidget
import cz.jalmevel.et_kutils.tickets.Ticket
import cz.jalmevel.et_kutils.tickets.TicketDraftLocal
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.IBaseWidgetFragment
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class TicketListFragment: SectionWidgetFragment() {

    override var sectionTitle: String = appContext.getString(R.string.defect_list_fragment_title)

    /**
     * Created on first access and scoped to this fragment, so every observer registered in
     * onCreate watches the same instance.
     */
    val ticketsViewModel: TicketViewModel by lazy { ViewModelProvider(this).get(TicketViewModel::class.java) }
    /**
     * Built with the fragment itself, so its swipe delegate can delete drafts and show the undo
     * snackbar here.
     */
    private val widgetProvider = TicketWidgetProvider(this)

    override val w: BaseWidgetProvider2
        get() = widgetProvider

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        w.swipeToRefresh {
            this@TicketListFragment.refresh()
        }
        ticketsViewModel.loading?.observe(this, Observer {
            w.swipeLayout?.isRefreshing = it
        })
        // The empty observer keeps offlineCats observed while this fragment lives; newTicket and
        // the draft click handler read its current value.
        ticketsViewModel.offlineCats.observe(this, Observer {  })
        // first holds submitted tickets and second holds drafts; a null second selects normal mode
        // in showData.
        ticketsViewModel.allTickets.observe(this, Observer {
            showData(it.first, it.second)
        })
        ticketsViewModel.error.observe(this, Observer {
            // Null errors are skipped, so clearing the error opens no empty dialog.
            if (it != null) {
                showError(it)
            }
        })

        refresh()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Posts the mode again once the activity exists.
        refresh()
    }

    fun showError(error: MPError) {
        context?.let {
            // A missing title or subtitle shows as empty text; with no context attached nothing is
            // shown.
            it.showOkDialog(error.title?: "", error.subtitle?: "")
        }
    }

    fun showData(list: List<Ticket>?, uncompleteTickets: List<TicketDraftLocal>?) {
        val model = MyDynamicWidgetListModel()

        // Null drafts mark normal mode: the section title goes in the toolbar, and a header is
        // added whose action opens a draft-mode instance of this fragment.
        if (uncompleteTickets == null)
        {
            (activity as? MainActivity)?.showToolbar(0, sectionTitle, true, 0, false, null)

            model.add(W.listHeaderWidget("Seznam závad", true, actionText = "Koncepty") {
                navigator?.navigate(newInstance(true))

                // Also toggles this fragment's own showUncomplete value.
                ticketsViewModel.showUncomplete.postValue( !ticketsViewModel.showUncomplete.value!! )
            }
                .apply { paddingTopPx = getDp(16) }
            )
        }
        else
        {
            (activity as? MainActivity)?.showToolbar(0, "Koncepty závad", true, 0, false, null)
        }

        // Each ticket opens its detail; each draft reopens the create screen with its id and the
        // cached offline categories, or an empty list.
        list?.forEach { ticket ->
            model.add(W.ticketWidgetFromTicket(ticket, {
                navigator?.navigate(TicketDetailFragment.newInstance(ticket))
            }))
        }
        uncompleteTickets?.forEach { ticketDraft ->
            model.add(W.ticketWidgetFromTicketDraft(ticketDraft, {
                navigator?.navigate(TicketCreateFragment.newInstance(ticketDraft.id, ticketsViewModel.offlineCats.value?: emptyList()))
            }))
        }
        // Draft mode with no rows at all gets a plain no-items text.
        if (ticketsViewModel.showUncomplete.value == true && model.size == 0)
        {
            model.add(W.baseTextWidget(appContext.getString(R.string.no_items_found)))
        }
        // Example: normal mode with an empty ticket list gives a model of size 1, so the add-photo
        // placeholder becomes the second row.
        if (ticketsViewModel.showUncomplete.value == false && model.size == 1)   // the one item is the header widget
        {
            model.add(getNoDefectsWidget(
                R.drawable.icon_add_photo_2
            ))
        }

        // Replaces the adapter's rows with this model through its diff update; without an adapter
        // nothing is shown.
        w.adapter?.updateDataUsingDiff(model)
    }

    /**
     * Builds the empty-list placeholder; tapping it starts ticket creation, and text and
     * background default to the library's empty-defects string and transparent.
     */
    fun getNoDefectsWidget(@DrawableRes iconRes: Int? = null, text: String = appContext.getString(cz.jalmevel.et_kutils.R.string.empty_defects_kutils),
                                                backroundColor: Int = appContext.getETColor(R.color.transparent)): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return NoDefectsWidget("NO_DEFECTS_WIDGET").apply {
            this.text = text
            this.iconRes = iconRes
            setOnClickListener {
                newTicket()
            }
            bgColor = backroundColor
        }
    }


    /**
     * Without arguments nothing is posted. postValue delivers on the main thread later, so
     * observers see the mode after this returns.
     */
    fun refresh() {
        arguments?.let {
            val uncomplete = it.getBoolean(UNCOMPLETE_TICKETS)
            ticketsViewModel.showUncomplete.postValue(uncomplete)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val pb = view.findViewById<ProgressBar>(R.id.progressBar)
        // Tints the indeterminate spinner with the section color; a missing drawable is skipped.
        pb.indeterminateDrawable?.setColorFilter(sectionColor, android.graphics.PorterDuff.Mode.SRC_IN)
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.handleBottomNavigation(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Items are added only in normal mode with arguments present; the profi entry also needs
        // TicketProfiPrefs.response to be set.
        arguments?.let {
            if (!it.getBoolean(UNCOMPLETE_TICKETS))
            {
                if (TicketProfiPrefs.response != null) {
                    createMenuItem("ticketing profi", Icon("assets://professional_hexagon", appContext.getThemeColor(R.attr.toolbarMenuItemTint)).drawable) {
                        navigator?.navigate(TicketProfiListFragment.newInstance())
                    }
                }

                createMenuItem(appContext.getString(R.string.filter), Icon("assets://filter_ticket",
                    appContext.getThemeColor(R.attr.toolbarMenuItemTint)).drawable) { showFilterDialog() }
                createMenuItem(appContext.getString(R.string.nova), Icon("assets://camera_plus",
                    appContext.getThemeColor(R.attr.toolbarMenuItemTint)).drawable) { newTicket() }
            }
        }
    }

    fun newTicket() {
        navigator?.navigate(TicketCreateFragment.newInstance(ticketsViewModel.offlineCats.value?: emptyList()))
    }

    private fun showFilterDialog() {
        val ft = childFragmentManager.beginTransaction()

        // The filter dialog is already shown.
        val prev = childFragmentManager.findFragmentByTag("dialog_ticker_filter")
        if (prev != null) {
            return
        }

        // Create and show the dialog.
        val newFragment = TicketFilterDialogFragment.newInstance()
        newFragment.show(ft, "dialog_ticker_filter")
        // Runs the show transaction now, so the dialog and its window exist for the sizing below.
        childFragmentManager.executePendingTransactions()

        val layoutParams = WindowManager.LayoutParams()
        newFragment.dialog?.window?.let {
            layoutParams.copyFrom(it.attributes)
            // 60% of the screen width, e.g. 1080 px gives 648 px.
            layoutParams.width = (resources.displayMetrics.widthPixels * 0.60).toInt()
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        newFragment.dialog?.window?.attributes = layoutParams
    }

    /**
     * Only shows the provider's loading state; rows come from the two-argument showData.
     */
    override fun showData() {
        (w as IBaseWidgetFragment).showLoading()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val UNCOMPLETE_TICKETS = "UNCOMPLETE_TICKETS"
        /**
         * Stores the mode flag in the arguments, so refresh and onCreateOptionsMenu can read it
         * again after the fragment is re-created.
         */
        fun newInstance(uncompleteTickets: Boolean = false): TicketListFragment {

            val fragment = TicketListFragment()

            val args = Bundle()
            args.putBoolean(UNCOMPLETE_TICKETS, uncompleteTickets)
            fragment.arguments = args

            return fragment
        }
    }

}
