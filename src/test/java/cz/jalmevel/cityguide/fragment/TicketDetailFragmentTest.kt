/*
 * Opens a ticket's detail straight from a start extra, closes it with a comment that carries a
 * photo, and checks the detail, the comment and the gallery reached from it. The ticket is created
 * first by reportedTicket, whose result is the id passed to the app.
 */
package cz.jalmevel.cityguide.fragment

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import cz.jalmevel.cityguide.DEEPLINK_TICKET_ID
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.StartedApp
import cz.jalmevel.cityguide.currentScreen
import cz.jalmevel.cityguide.idle
import cz.jalmevel.cityguide.idleUntil
import cz.jalmevel.cityguide.widget.TicketCommentWidget
import cz.jalmevel.et_gallery.PhotoPagerFragment
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A ticket opened from a push or link (its id in the start extras), commented on and closed; its comment's photos. */
@RunWith(RobolectricTestRunner::class)
class TicketDetailFragmentTest {
    @get:Rule
    val app = StartedApp()

    @Test
    fun aCommentWithAPhotoClosesTheTicket() {
        // Each run creates its own ticket, and its id goes into the start extras.
        val activity = app.start { putExtra(DEEPLINK_TICKET_ID, reportedTicket("Posprejovaná zastávka")) }
        val detail = activity.currentScreen as TicketDetailFragment
        // Rows are read only after the view model holds the ticket.
        idleUntil { detail.ticketDetailViewModel.ticket.value != null }
        // A local function re-reads the adapter's items on each call, so checks after idleUntil
        // see the rebuilt rows.
        fun texts() = detail.w.adapter!!.model.getItems().filterIsInstance<TextWidget>().map { it.text }
        assertTrue(texts().contains("Stav: otevřený"))

        detail.w.row("close").findViewById<AppCompatButton>(R.id.button).performClick()
        idle()
        // The close button opens the comment dialog, found by its tag; row 0 of its list takes the
        // text and row 1 holds the photo button.
        val dialog = (detail.childFragmentManager.findFragmentByTag("dialog_ticket_comment") as TicketCommentDialogFragment).dialog as AlertDialog
        val rows = dialog.findViewById<RecyclerView>(R.id.recyclerView)!!
        rows.getChildAt(0).type("Nápis je odstraněný.")
        val send = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        // Closing needs a photo, so send stays disabled with text alone.
        assertFalse("closing needs a photo", send.isEnabled)
        rows.getChildAt(1).findViewById<View>(R.id.btn).performClick()
        idle()
        activity.pickPhoto()
        assertTrue(send.isEnabled)

        send.performClick()
        idleUntil { texts().contains("Stav: uzavřený") }
        val comment = detail.w.adapter!!.model.getItems().filterIsInstance<TicketCommentWidget>().single().comment!!
        assertEquals("Nápis je odstraněný.", comment.text)
        assertEquals(1, comment.images!!.size)
        // A closed ticket has no close row.
        assertFalse(detail.w.adapter!!.model.getItems().any { it.idString == "close" })

        // The comment's photo opens the gallery
        detail.w.row { it is TicketCommentWidget }.findViewById<RecyclerView>(R.id.slideRecyclerView).viewOf(0)
            .findViewById<View>(R.id.cardView).performClick()
        idle()
        // The gallery shows the comment's image URLs in the same order.
        assertEquals(comment.images, (activity.currentScreen as PhotoPagerFragment).photos.map { it.url })
    }
}
