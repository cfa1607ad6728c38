/*
 * Deletes an incomplete ticket draft when its row is swiped and offers an undo that writes back
 * the drafts read before the delete; swipes on other widget types do nothing.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.et_kutils.tickets.TicketPrefs
import cz.jalmevel.et_kutils.tickets.TicketWidget
import cz.jalmevel.et_kutils.widgetBase.SwipeAndDragHelper

class SwipeDelegate(private val provider: TicketWidgetProvider, private val fragment: TicketListFragment): SwipeAndDragHelper.SwipeAndDragHelperDelegate {

    override fun onViewSwiped(position: Int) {
        provider.adapter?.model?.get(position)?.let {
            when (it)
            {
                is TicketWidget -> {
                    // Read before deleting so the undo lambda can write it back; when it is null,
                    // undo changes nothing.
                    val oldT = TicketPrefs.inCompleteTickets
                    TicketPrefs.deleteInCompleteTicketById(it.idString)
                    fragment.showUndoSnackbar("Vratit smazání konceptu závady") {
                        if (oldT != null)
                        {
                            TicketPrefs.setInCompleteDefects(oldT)
                        }
                    }
                }
            }
        }
    }

}
