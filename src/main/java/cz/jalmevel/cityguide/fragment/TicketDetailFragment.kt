/*
 * Shows one ticket as a list of dynamic widgets that showData rebuilds each time the view model's
 * ticket changes. onCreate wires the ticket, loading and error observers before it sets ticketId,
 * so the first result is seen. The buttons either open the comment dialog or call edit. edit sends
 * a change and then reassigns the same ticketId, which reloads the ticket.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.repository.TicketRepository
import cz.jalmevel.cityguide.utils.TicketProfiPrefs
import cz.jalmevel.cityguide.viewModel.TicketDetailViewModel
import cz.jalmevel.cityguide.widget.SlideWidget
import cz.jalmevel.cityguide.widget.TicketCommentWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.tickets.Ticket
import cz.jalmevel.et_kutils.tickets.TicketCategory
import cz.jalmevel.et_kutils.tickets.TicketDraft
import cz.jalmevel.et_kutils.tickets.TicketStatus
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import org.jetbrains.anko.selector

/**
 * One ticket, loaded by its id: its title, state, category, date and place, description, photos
 * and comments. Until it is closed, "Přidat komentář" and "Uzavřít závadu" open
 * TicketCommentDialogFragment, after which it loads again. newInstance(ticket, true, categories) is
 * the staff variant (its comments go to the staff endpoint, and the staff member changes its state or
 * takes it over); a staff map (mapParrentFragment) may host it.
 */
class TicketDetailFragment : BaseDynamicWidgetFragmentV2() {

    /**
     * Argument keys. Categories are stored as two parallel lists, ids and names, in the same
     * order.
     */
    companion object {
        private const val TICKET_ID = "TICKET_ID"
        private const val TICKET_TITLE = "TICKET_TITLE"
        private const val IS_PROFI = "IS_PROFI"
        private const val CATEGORY_IDS = "CATEGORY_IDS"
        private const val CATEGORY_NAMES = "CATEGORY_NAMES"

        /**
         * When categories is null, neither category list is put into the bundle.
         */
        fun newInstance(ticket: Ticket, isProfi: Boolean = false, categories: List<TicketCategory>? = null) = TicketDetailFragment().apply {
            arguments = Bundle().apply {
                putString(TICKET_ID, ticket.id)
                putString(TICKET_TITLE, ticket.title)
                putBoolean(IS_PROFI, isProfi)
                categories?.let { cats ->
                    putStringArrayList(CATEGORY_IDS, ArrayList(cats.map { it.id }))
                    putStringArrayList(CATEGORY_NAMES, ArrayList(cats.map { it.name }))
                }
            }
        }
    }

    /**
     * Read from the arguments on every access; requireArguments throws if the fragment was built
     * without any.
     */
    val isProfi: Boolean
        get() = requireArguments().getBoolean(IS_PROFI)

    /**
     * The factory runs only when this fragment's store has no TicketDetailViewModel yet, so the
     * isProfi passed in is the one read at first creation.
     */
    val ticketDetailViewModel: TicketDetailViewModel by lazy {
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = TicketDetailViewModel(isProfi) as T
        }).get(TicketDetailViewModel::class.java)
    }

    /**
     * Null unless the direct parent is a TicketProfiMapFragment; edit then refreshes nothing.
     */
    val mapParrentFragment: TicketProfiMapFragment?
        get() = parentFragment as? TicketProfiMapFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = requireArguments().getString(TICKET_TITLE) ?: getString(R.string.defect_list_fragment_title)
        ticketDetailViewModel.ticket.observe(this, Observer { showData() })
        ticketDetailViewModel.loading.observe(this, Observer { if (it) w.showLoading() else w.hideLoading() })
        // A null error is skipped; a missing title or subtitle becomes an empty string in the
        // dialog.
        ticketDetailViewModel.error.observe(this, Observer { error ->
            if (error != null) context?.showOkDialog(error.title ?: "", error.subtitle ?: "")
        })
        // Set only while empty, so a view model that outlived the fragment keeps its id and is not
        // sent the same id again.
        if (ticketDetailViewModel.ticketId.value == null) ticketDetailViewModel.ticketId.value = requireArguments().getString(TICKET_ID)
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        // Passes false to MainActivity's handleBottomNavigation; in any other activity this step
        // is skipped.
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.handleBottomNavigation(false)
    }

    /**
     * Returns with the list unchanged until a ticket has loaded.
     */
    override fun showData() {
        val ticket = ticketDetailViewModel.ticket.value ?: return
        val model = MyDynamicWidgetListModel()
        model.add(W.detailHeaderWidget(ticket.title ?: ""))
        model.add(W.baseTextWidget(getString(R.string.ticket_state_STRING_ARG, ticket.ticketStatus()?.text ?: "")))
        // Null parts are dropped before joining. For example, category "Roads", no date and
        // address "Main 1" give "Roads\nMain 1"; all three null give an empty text.
        model.add(W.baseTextWidget(listOfNotNull(ticket.category?.name, ticket.created?.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM), ticket.address)
            .joinToString("\n")))
        model.add(W.baseTextWidget(ticket.description ?: ""))
        // The slider is added only when there is at least one image, at a fixed height of 150 dp.
        ticket.images?.takeIf { it.isNotEmpty() }?.let { images ->
            model.add(W.slideWidget(ArrayList(images.map { SlideWidget.SliderItem("", "", null, it, null, null) })).apply { heightPx = getDp(150) })
        }
        // Ids come from list positions (comment_0, comment_1, …), so they stay unique within the
        // list.
        ticket.comments?.forEachIndexed { i, comment -> model.add(TicketCommentWidget("comment_$i").apply { this.comment = comment }) }
        // A null status is not CLOSED, so a ticket with no known state still gets both buttons.
        if (ticket.ticketStatus() != TicketStatus.CLOSED) {
            model.add(button("comment", R.string.ticket_add_comment) { TicketCommentDialogFragment.showDialog(childFragmentManager, false, true, isProfi) })
            // Differs from the comment button only in the second argument, true here for closing.
            model.add(button("close", R.string.ticket_close) { TicketCommentDialogFragment.showDialog(childFragmentManager, true, true, isProfi) })
        }
        if (isProfi) {
            val states = TicketStatus.values()
            model.add(button("state", R.string.ticket_change_state) {
                // The picked index i maps back to states[i], so the list shows every TicketStatus
                // in declaration order.
                activity?.selector(getString(R.string.ticket_change_state), states.map { it.text }) { _, i -> edit(TicketDraft(status = states[i].status)) }
            })
            val staffId = TicketProfiPrefs.response?.data?.id
            // Shown only when a staff id is stored and the ticket's assignee differs; a ticket
            // with no assignee counts as not taken.
            if (staffId != null && ticket.assignee?.id != staffId) model.add(button("take_over", R.string.ticket_take_over) { edit(TicketDraft(assigneeId = staffId)) })
        }
        // With no adapter, the built model is dropped.
        w.adapter?.updateData(model)
    }

    /** Sends the staff's change of the ticket, then loads it (and the staff map's tickets) again. */
    private fun edit(change: TicketDraft) {
        // Without an id, no request is sent.
        val id = ticketDetailViewModel.ticketId.value ?: return
        observeOnceWhenFinished(TicketRepository.editTicket(id, change), this, Observer { res ->
            if (res.status == Status.SUCCESS) {
                ticketDetailViewModel.ticketId.value = id
                mapParrentFragment?.refreshRefreshableData()
            } else if (res.status != Status.LOADING) {
                context?.showOkDialog(getString(R.string.chyba), getString(R.string.ticket_edit_failed))
            }
        })
    }

    /**
     * Full-width button, 50 dp tall with a 30 dp corner radius, filled with the theme's primary
     * color and with white text.
     */
    private fun button(id: String, textRes: Int, onClick: () -> Unit) = RoundedButtonWidget(id).apply {
        text = getString(textRes)
        fillColor = appContext.getThemeColor(R.attr.colorPrimary)
        textColor = appContext.getETColor(R.color.white)
        heightPx = getDp(50)
        widthPx = ViewGroup.LayoutParams.MATCH_PARENT
        roundRadiusPx = getDp(30f)
        setOnClickListener { onClick() }
    }
}
