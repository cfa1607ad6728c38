/*
 * Shows tickets from TicketProfiListViewModel as a widget list with swipe-to-refresh, a filter
 * dialog and a map shortcut in the toolbar menu. refresh() posts to the view model's reload, and
 * the view model's filteredTickets LiveData feeds showData(list), which rebuilds the widget model
 * and diffs it into the adapter. The loading LiveData drives the refresh spinner, and errors open
 * an OK dialog. The view model is shared by the observers, the menu and the ticket click handlers.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.viewModel.MPError
import cz.jalmevel.cityguide.viewModel.TicketProfiListViewModel
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.tickets.Ticket
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.IBaseWidgetFragment
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext

class TicketProfiListFragment : SectionWidgetFragment() {
    override var sectionTitle = "Závady profi"
    /**
     * ViewModelProvider(this) scopes the view model to this fragment, so every lazy access and
     * observer sees the same instance.
     */
    val ticketsViewModel: TicketProfiListViewModel by lazy { ViewModelProvider(this).get(TicketProfiListViewModel::class.java) }

    override val w = object : BaseWidgetProvider2() {
        override fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
            // activity!! throws if the adapter is created while the fragment is detached.
            return MyDynamicWidgetRecyclerAdapter(activity!!, MyMapperContext())
        }

        override val accessibilityIsList = true

        override fun initAdditional() {
            super.initAdditional()
            if (c.toolbarType != 1) {
                scrollBarHeight = getDp(100)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        w.swipeToRefresh { refresh() }

        // loading and categories are nullable; when null, no observer is registered and the
        // spinner is never driven.
        ticketsViewModel.loading?.observe(this) { w.swipeLayout?.isRefreshing = it }
        // The empty observers still make these LiveData active while the fragment is started.
        ticketsViewModel.categories?.observe(this) { }
        ticketsViewModel.myTicketsOnly?.observe(this) { }
        ticketsViewModel.filteredTickets.observe(this) { showData(it) }
        // A null error value is ignored, so clearing the error never opens a dialog.
        ticketsViewModel.error.observe(this) { if (it != null) showError(it) }

        refresh()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // refresh() also runs in onCreate; posting the same value twice before the main thread
        // dispatches delivers it only once.
        refresh()
    }

    fun showError(error: MPError) {
        context?.showOkDialog(error.title.orEmpty(), error.subtitle.orEmpty())
    }


    fun showData(list: List<Ticket>?) {
        val model = MyDynamicWidgetListModel()

        list?.forEach { ticket ->
            val widget = W.ticketWidgetFromTicket(ticket) {
                // The tapped ticket is looked up again by id in the current filtered list, so
                // navigation uses the latest copy and does nothing if the ticket has been filtered
                // out since.
                ticketsViewModel.filteredTickets.value?.find { it.id == ticket.id }?.let { foundTicket ->
                    navigator?.navigate(TicketDetailFragment.newInstance(foundTicket, true, ticketsViewModel.categories?.value))
                }
            }
            model.add(widget)
        }

        // A null or empty list shows a single no_items_found text widget instead of a blank list.
        if (model.size == 0) model.add(W.baseTextWidget(appContext.getString(R.string.no_items_found)))

        // Before the adapter exists, the update is skipped.
        w.adapter?.updateDataUsingDiff(model)
    }

    fun refresh() {
        ticketsViewModel.reload.postValue(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pb = view.findViewById<ProgressBar>(R.id.progressBar)
        pb.indeterminateDrawable?.setColorFilter(sectionColor, PorterDuff.Mode.SRC_IN)
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        (activity as? MainActivity)?.showToolbar(title = sectionTitle, showBack = true)
        (activity as? MainActivity)?.handleBottomNavigation(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)



        // Filter
        var filterMenu:MenuItem? = createMenuItem(appContext.getString(R.string.filter), Icon("assets://filter_ticket", getThemeColor(appContext, R.attr.toolbarMenuItemTint)).getDrawable()) {
           showFilterDialog()
        }

        // swap the filter icon depending on whether a filter is active
        ticketsViewModel.isFilterChecked.removeObservers(this)
        // onCreateOptionsMenu can run many times; the old observers are removed first so they do
        // not pile up, each holding a stale menu item. false shows filter_outline, true shows
        // icon_filter_ticket_00.
        ticketsViewModel.isFilterChecked.observe(this) {
            var drawable = if (!it) getETDrawable(appContext, R.drawable.filter_outline, getThemeColor(appContext, R.attr.toolbarMenuItemTint)) else getETDrawable(appContext, R.drawable.icon_filter_ticket_00, getThemeColor(appContext, R.attr.toolbarMenuItemTint))
            if(drawable != null && filterMenu !=null) filterMenu!!.icon = drawable
        }


        createMenuItem(appContext.getString(R.string.map), Icon("assets://mapa", getThemeColor(appContext, R.attr.toolbarMenuItemTint)).getDrawable()) {
            navigator?.navigate(TicketProfiMapFragment.newInstance())
        }
    }
    private fun showFilterDialog() {
        val ft = childFragmentManager.beginTransaction()
        val prev = childFragmentManager.findFragmentByTag("dialog_ticket_profi_filter")
        // A dialog already present under this tag is not opened a second time.
        if (prev != null) return

        val newFragment = TicketProfiFilterDialogFragment.newInstance()

        newFragment.show(ft, "dialog_ticket_profi_filter")
        // Running the pending transaction now creates the dialog, so its window can be resized
        // straight away.
        childFragmentManager.executePendingTransactions()

        val layoutParams = WindowManager.LayoutParams()
        newFragment.dialog?.window?.let {
            layoutParams.copyFrom(it.attributes)
            // The width is 60% of the screen, so 1080 px gives 648 px; the height wraps its
            // content.
            layoutParams.width = (resources.displayMetrics.widthPixels * 0.60).toInt()
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        newFragment.dialog?.window?.setAttributes(layoutParams)
    }

    /**
     * This no-argument override only shows the loading state; the list is drawn by showData(list).
     */
    override fun showData() {
        (w as IBaseWidgetFragment).showLoading()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): TicketProfiListFragment {
            return TicketProfiListFragment()
        }
    }
}
