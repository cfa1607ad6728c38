/*
 * Builds a dialog whose list holds one RatingEditWidget for the stars and text, above a
 * RatingCommentaryWidget for the same item id. The Send button is rewired in onStart, so a click
 * checks for at least one star, goes through FirebaseAuthUtils and then posts the rating. Only a
 * successful post tells the delegate and closes the dialog; a failure leaves it open for another
 * try.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.RatingRepository
import cz.jalmevel.cityguide.preparator.RatingReq
import cz.jalmevel.cityguide.utils.FirebaseAuthUtils
import cz.jalmevel.cityguide.widget.RatingCommentaryWidget
import cz.jalmevel.cityguide.widget.RatingEditWidget
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.widgetBase.MyBaseDynamicWidgetDialogFragment
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel

/**
 * The rating of a marketplace item (navigator.navigateToMpRatingDialogFragment): the stars and a
 * text the signed-in user gives, over the ratings given so far. A rating sent tells [delegate].
 */
class MpRatingDialogFragment : MyBaseDynamicWidgetDialogFragment() {

    /**
     * Set only by newInstance; it is not stored in the arguments.
     */
    var delegate: IMpRefreshDelegate? = null

    /**
     * Read from the arguments on each use, so a Long of 42 is sent as "42".
     */
    private val guid get() = requireArguments().getLong(ITEM_ID).toString()
    /**
     * One instance for the fragment's life, so send reads the same stars and text that loadData
     * put in the list.
     */
    private val editWidget = RatingEditWidget()

    override var title = "Hodnocení"

    override fun loadData() {
        adapter?.updateData(MyDynamicWidgetListModel().apply {
            add(editWidget)
            add(RatingCommentaryWidget().also { it.guid = guid })
        })
    }

    /**
     * The positive button gets a null listener here; onStart replaces it so that a click does not
     * close the dialog.
     */
    override fun initDialog(layout: View): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(title)
        .setView(layout)
        .setPositiveButton(R.string.send, null)
        .setNegativeButton(R.string.cancel, null)
        .create()

    override fun onStart() {
        super.onStart()
        // The dialog stays open until the rating is sent.
        (dialog as? AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener {
            // A null rating counts as 0, so a click with no stars shows the toast and sends
            // nothing.
            if ((editWidget.getRating() ?: 0) < 1) return@setOnClickListener toast(getString(R.string.rating_stars_required))
            // The navigator is passed only when the host activity is MainActivity; otherwise it is
            // null.
            FirebaseAuthUtils.showLoginOrDoFunc(context, { send() }, (activity as? MainActivity)?.navigator)
        }
    }

    private fun send() {
        RatingRepository().addRating(guid, RatingReq(editWidget.getRating()!!, editWidget.getDescription()))
            .observeOnceWhenFinished(this) {
                // Loading updates are ignored; any status other than SUCCESS shows the failure
                // toast and keeps the dialog open.
                if (it.status == Status.LOADING) return@observeOnceWhenFinished
                if (it.status != Status.SUCCESS) return@observeOnceWhenFinished toast(getString(R.string.rating_failed))
                toast(getString(R.string.rating_sent))
                delegate?.refresh()
                dismiss()
            }
    }

    companion object {
        private const val ITEM_ID = "ITEM_ID"

        /**
         * The delegate is attached directly, while the item id goes into the arguments.
         */
        fun newInstance(itemId: Long, delegate: IMpRefreshDelegate) = MpRatingDialogFragment().apply {
            arguments = Bundle().apply { putLong(ITEM_ID, itemId) }
            this.delegate = delegate
        }
    }
}
