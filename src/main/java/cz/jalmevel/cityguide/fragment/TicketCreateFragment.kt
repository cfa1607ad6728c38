/*
 * Holds the form's state in one TicketDraftLocal, filled from a stored draft and then from saved
 * texts in onCreate. showData rebuilds every row from that object, and it runs again after a photo
 * is picked or deleted and after a place is picked. Text rows write back through
 * TicketCreateTextDelegate, which calls updateSendButton; the category row calls it directly. send
 * turns the ticket into a TicketDraft. On success the stored draft is deleted; on a connection
 * error the ticket is stored again as a draft.
 */
package cz.jalmevel.cityguide.fragment

import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.repository.TicketRepository
import cz.jalmevel.cityguide.widget.IImagePicker2Delegate
import cz.jalmevel.cityguide.widget.ImagePickWidget2
import cz.jalmevel.et_kutils.EternalImagePickerHelper
import cz.jalmevel.et_kutils.EternalImagePickerHelperCallback
import cz.jalmevel.et_kutils.EternalPickerImages
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getFileName
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.tickets.Image
import cz.jalmevel.et_kutils.tickets.TicketCategory
import cz.jalmevel.et_kutils.tickets.TicketDraft
import cz.jalmevel.et_kutils.tickets.TicketDraftLocal
import cz.jalmevel.et_kutils.tickets.TicketPrefs
import cz.jalmevel.et_kutils.toBase64
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextPickerWidget
import org.jetbrains.anko.selector
import java.util.Locale

/**
 * A new ticket, or a draft carried on (newInstance(draftId, categories)): its category, title and
 * description, the place picked on the map (LocationPickerFragment), up to three photos and the
 * sender's e-mail and phone (EmailValidator, PhoneWidgetValidator). Send is on only while the
 * category, title, description and place are given and the contacts are valid. A ticket that cannot
 * reach the server is kept as a draft (TicketPrefs), which a successful send removes.
 */
class TicketCreateFragment : BaseDynamicWidgetFragmentV2(false), ILocationPickerFragment {

    companion object {
        private const val DRAFT_ID = "DRAFT_ID"
        private const val CATEGORY_IDS = "CATEGORY_IDS"
        private const val CATEGORY_NAMES = "CATEGORY_NAMES"
        private const val TITLE = "TITLE"
        private const val DESCRIPTION = "DESCRIPTION"
        private const val EMAIL = "EMAIL"
        private const val PHONE = "PHONE"
        /**
         * Photo rows are one per stored path plus one empty row while below this. For example, 2
         * photos give 3 rows, and 3 photos give 3 rows with no empty one.
         */
        private const val MAX_IMAGES = 3

        fun newInstance(categories: List<TicketCategory>) = TicketCreateFragment().apply {
            arguments = Bundle().apply {
                putStringArrayList(CATEGORY_IDS, ArrayList(categories.map { it.id }))
                // A category without a name is listed under its id.
                putStringArrayList(CATEGORY_NAMES, ArrayList(categories.map { it.name ?: it.id }))
            }
        }

        /**
         * Adds the draft id to the arguments that the categories-only newInstance has just built.
         */
        fun newInstance(draftId: String, categories: List<TicketCategory>) = newInstance(categories).apply {
            requireArguments().putString(DRAFT_ID, draftId)
        }
    }

    override var sectionTitle: String = appContext.getString(R.string.new_defect)

    /**
     * The form's only state. It is replaced by the stored draft in onCreate when one matches the
     * draft id.
     */
    var ticket = TicketDraftLocal()

    /** The texts typed so far (TicketCreateTextDelegate keeps them here), saved with the screen. */
    var savedInstanceState: Bundle? = null

    /**
     * Index of the photo row whose picker is open, so the picker's callback knows which slot the
     * image belongs to.
     */
    private var pickedKey = 0
    private var pickerHelper: EternalImagePickerHelper? = null
    private val sendButton = RoundedButtonWidget("send")

    /**
     * The "" key with its prompt comes first and stands for no category. Ids and names are paired
     * by position, and zip stops at the shorter list.
     */
    private val categories: Map<String, String>
        get() = linkedMapOf("" to getString(R.string.ticket_choose_category)) +
                requireArguments().getStringArrayList(CATEGORY_IDS).orEmpty().zip(requireArguments().getStringArrayList(CATEGORY_NAMES).orEmpty())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val draftId = requireArguments().getString(DRAFT_ID)
        // With no draft id or no matching draft, the fresh TicketDraftLocal stays.
        TicketPrefs.inCompleteTickets?.firstOrNull { it.id == draftId }?.let { ticket = it }
        // Saved texts win over the draft's. getString falls back to the draft's value when a key
        // is absent. A new Bundle is used when nothing was saved, so the text delegates always
        // have a store to write into.
        this.savedInstanceState = (savedInstanceState ?: Bundle()).also { state ->
            ticket.title = state.getString(TITLE, ticket.title)
            ticket.description = state.getString(DESCRIPTION, ticket.description)
            ticket.email = state.getString(EMAIL, ticket.email)
            ticket.phone = state.getString(PHONE, ticket.phone)
        }
        pickerHelper = EternalImagePickerHelper(this, object : EternalImagePickerHelperCallback {
            override fun onImagesChosen(pickedImages: List<EternalPickerImages>?) {
                // Of several picked images only the last is used, and it goes into the slot in
                // pickedKey. The form is rebuilt even when nothing was picked.
                pickedImages?.lastOrNull()?.resizedImageUri?.let { ImageChosenListener(this@TicketCreateFragment)(pickedKey, it) }
                showData()
            }
        })
        pickerHelper?.loadInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Copies the typed texts into the outgoing state, so onCreate can read them back under the
        // same keys.
        savedInstanceState?.let { outState.putAll(it) }
        pickerHelper?.saveInstanceState(outState)
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.handleBottomNavigation(false)
    }

    /**
     * Every call builds a new model from ticket, so any change to ticket shows only after this
     * runs again.
     */
    override fun showData() {
        val model = MyDynamicWidgetListModel()
        model.add(TextPickerWidget<String, String>("category").apply {
            title = getString(R.string.ticket_category)
            texts = categories
            // "" selects the prompt entry when no category has been chosen.
            selectedItem = ticket.categoryId ?: ""
            paddingLeftPx = getDp(24)
            paddingRightPx = getDp(24)
            onSelected = {
                ticket.categoryId = it.takeIf { id -> id.isNotEmpty() }
                updateSendButton()
            }
        })
        model.add(textWidget(TITLE, cz.jalmevel.et_kutils.R.string.defect_name_kutils, ticket.title, true) { ticket.title = it })
        model.add(textWidget(DESCRIPTION, cz.jalmevel.et_kutils.R.string.defect_desc_kutils, ticket.description, true) { ticket.description = it }
            .apply { singleLine = false })
        model.add(EditTextWidget("place").apply {
            hint = getString(cz.jalmevel.et_kutils.R.string.where_kutils)
            required = true
            // Shown only once a latitude is set. Locale.US keeps a dot as the decimal sign, so
            // 50.088041 and 14.420762 show as "50.08804, 14.42076".
            textValue = ticket.latitude?.let { String.format(Locale.US, "%.5f, %.5f", it, ticket.longitude) }
            clickable = true
            onClickListener = View.OnClickListener { showLocationPicker() }
            buttonClickText = getString(cz.jalmevel.et_kutils.R.string.access_defect_where)
        })
        // One row per stored photo, each showing its path and a delete control.
        ticket.imagesPath.forEachIndexed { index, _ -> model.add(imageWidget(index)) }
        if (ticket.imagesPath.size < MAX_IMAGES) model.add(imageWidget(ticket.imagesPath.size))
        model.add(textWidget(EMAIL, cz.jalmevel.et_kutils.R.string.email_sender_kutils, ticket.email, false) { ticket.email = it }
            .apply { validator = EmailValidator; inputTypeEditText = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS })
        model.add(textWidget(PHONE, R.string.phone, ticket.phone, false) { ticket.phone = it }
            .apply { validator = PhoneWidgetValidator; inputTypeEditText = InputType.TYPE_CLASS_PHONE })
        model.add(sendButton.apply {
            text = getString(cz.jalmevel.et_kutils.R.string.send_kutils)
            fillColor = appContext.getThemeColor(R.attr.colorPrimary)
            textColor = appContext.getETColor(R.color.white)
            heightPx = getDp(50)
            widthPx = ViewGroup.LayoutParams.MATCH_PARENT
            roundRadiusPx = getDp(30f)
            // Worked out at build time; later edits change it through updateSendButton.
            enable = isComplete()
            setOnClickListener { send() }
        })
        w.adapter?.updateData(model)
    }

    private fun textWidget(key: String, hintRes: Int, value: String?, isRequired: Boolean, changed: (String) -> Unit) =
        EditTextWidget(key).apply {
            hint = getString(hintRes)
            required = isRequired
            textValue = value
            textChangedDelegate = TicketCreateTextDelegate(changed, this@TicketCreateFragment, key)
        }

    private fun imageWidget(index: Int) = ImagePickWidget2(idString = "image_$index").apply {
        imagePath = ticket.imagesPath.getOrNull(index)
        showDelete = imagePath != null
        btnOnClick = View.OnClickListener {
            pickedKey = index
            activity?.selector(getString(R.string.select_photo_kutils), listOf(getString(R.string.gallery_kutils), getString(R.string.camera_kutils))) { _, i ->
                if (i == 0) pickerHelper?.openMediaPicker() else pickerHelper?.captureImage()
            }
        }
        delegate = object : IImagePicker2Delegate {
            override fun photoChanged(photoPath: Uri?, thumbnailPath: String?) {
                // Any change reported by the widget removes the photo at this row's index, and the
                // rebuilt form shifts the later photos up.
                ticket.imagesPath.removeAt(index)
                showData()
            }
        }
    }

    /**
     * A validator result of null counts as valid. Missing email and phone are checked as empty
     * strings, so they pass only if the validators accept "".
     */
    private fun isComplete() = ticket.categoryId != null && !ticket.title.isNullOrBlank() && !ticket.description.isNullOrBlank() &&
            ticket.latitude != null && EmailValidator(ticket.email ?: "") == null && PhoneWidgetValidator(ticket.phone ?: "") == null

    /** Turns send on or off as the form allows. */
    fun updateSendButton() {
        sendButton.enable = isComplete()
        // The row's position in the model the adapter currently shows; -1 when the button is not
        // in it.
        val position = w.adapter?.model?.getItems()?.indexOf(sendButton) ?: -1
        // Called while a text field binds, so the row is redrawn after the layout pass.
        if (position >= 0) w.recyclerView?.post { w.adapter?.notifyItemChanged(position) }
    }

    private fun showLocationPicker() {
        // The picker is added on top with a back-stack entry; it reports through locationPicked.
        childFragmentManager.beginTransaction()
            .add(cz.jalmevel.et_kutils.R.id.containerCoordinatorLayout, LocationPickerFragment.newInstance(ticket.latitude, ticket.longitude))
            .addToBackStack(null)
            .commit()
    }

    /**
     * Sets both coordinates, then rebuilds the form so the place row shows them.
     */
    override fun locationPicked(lat: Double, lng: Double) {
        ticket.latitude = lat
        ticket.longitude = lng
        showData()
    }

    private fun send() {
        val ctx = requireContext()
        // Blank email and phone are sent as null. Each photo is read from its path into Base64
        // with its file name and sent as image/jpeg.
        val draft = TicketDraft(ticket.title, ticket.description, ticket.categoryId, ticket.latitude, ticket.longitude,
            ticket.address, ticket.email?.takeIf { it.isNotBlank() }, ticket.phone?.takeIf { it.isNotBlank() },
            ticket.imagesPath.map { Image("image/jpeg", toBase64(it, ctx), null, getFileName(it, ctx)) })
        observeOnceWhenFinished(TicketRepository.createTicket(draft), viewLifecycleOwner) { res ->
            if (res.status == Status.LOADING) return@observeOnceWhenFinished showLoading()
            hideLoading()
            when (res.status) {
                Status.SUCCESS -> {
                    // Deletes the stored draft with this ticket's id, then leaves the screen.
                    TicketPrefs.deleteInCompleteTicketById(ticket.id)
                    toast(appContext, getString(R.string.sent))
                    activity?.onBackPressed()
                }
                Status.ERROR_CONNECTION -> {
                    // Drops any stored draft with the same id and appends this ticket, so each id
                    // is stored once.
                    TicketPrefs.setInCompleteDefects((TicketPrefs.inCompleteTickets?.filter { it.id != ticket.id } ?: emptyList()) + ticket)
                    ctx.showOkDialog(getString(R.string.failed_to_send_defect), getString(R.string.ticket_saved_as_draft))
                }
                else -> ctx.showOkDialog(getString(R.string.failed_to_send_defect), res.message ?: "")
            }
        }
    }
}
