package cz.jalmevel.cityguide.fragment

import androidx.fragment.app.Fragment

// Until the ticket staff screens join the build: the first commit's TicketProfiListFragment.kt and
// TicketProfiMapFragment.kt are still outside it (app/pom.xml), while TicketListFragment opens the
// staff list and TicketCommentDialogFragment refreshes the staff map. These two names stand for them
// and go when those files come in.

/** The staff ticket list: the app's placeholder screen until then. */
class TicketProfiListFragment : Fragment() {
    companion object {
        fun newInstance(): Fragment = NotImplementedFragment.newInstance()
    }
}

/** The staff ticket map, the parent of a staff TicketDetailFragment. */
abstract class TicketProfiMapFragment : Fragment() {
    abstract fun refreshRefreshableData()
}
