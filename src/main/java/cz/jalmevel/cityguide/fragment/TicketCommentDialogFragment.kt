/*
 * A dialog that collects a required text comment and up to three images, then posts them as a
 * comment on the ticket held by the parent TicketDetailFragment. onCreateDialog restores the
 * comment, the pending image slot and the image URIs from saved state, then builds the widget list
 * through showData and sets up the image picker helper. The picker callback writes into
 * imagePickerPaths and rebuilds the list. Each rebuild calls updateButton to gate the send button,
 * which onStart fetches because it only exists once the dialog is shown.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.content.ContentResolver
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.webkit.MimeTypeMap
import android.widget.Button

import androidx.annotation.ColorInt
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.repository.TicketRepository
import cz.jalmevel.cityguide.utils.TicketProfiPrefs
import cz.jalmevel.cityguide.widget.IImagePicker2Delegate
import cz.jalmevel.cityguide.widget.ImagePickWidget2
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.EternalImagePickerHelper
import cz.jalmevel.et_kutils.EternalImagePickerHelperCallback
import cz.jalmevel.et_kutils.EternalPickerImages
import cz.jalmevel.et_kutils.getFileName
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.toBase64
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.tickets.Image
import cz.jalmevel.et_kutils.tickets.TicketCommentReq
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

import java.io.File
import java.util.ArrayList
import java.util.Locale

import org.jetbrains.anko.selector

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class TicketCommentDialogFragment: DialogFragment(), EasyPermissions.PermissionCallbacks {
    protected var recyclerView: RecyclerView? = null
    protected var adapter: MyDynamicWidgetRecyclerAdapter? = null
    var comment: String = ""

    var positiveButton: Button? = null
    var pickedKey: Int? = null
    var pickerHelper: EternalImagePickerHelper? = null
    var imagePickerPaths: ArrayList<Uri> = arrayListOf()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Saved text wins over the default; with no saved state, CLOSE_ON_COMMENT starts the field
        // with a prefilled closing sentence, otherwise it starts with no text.
        comment = savedInstanceState?.getString("comment") ?: if (arguments?.getBoolean(CLOSE_ON_COMMENT) ?: false) "Závada byla odstraněna." else ""
        // Bundle.getInt yields 0 when a saved state exists but lacks "key", so pickedKey is 0
        // rather than null in that case.
        pickedKey = savedInstanceState?.getInt("key")
        imagePickerPaths = savedInstanceState?.getParcelableArrayList("KEY_IMAGE_PICKER_PATHS") ?: arrayListOf()
        if (recyclerView?.parent == null) {
            recyclerView = RecyclerView(requireContext())
        } else {
            recyclerView = null
            recyclerView = RecyclerView(requireContext())
        }
        val dialog = requireActivity().layoutInflater.inflate(R.layout.dialog_filter, null)
        // The list used from here on is the RecyclerView inside the inflated dialog_filter layout.
        recyclerView = dialog.findViewById(R.id.recyclerView)
        recyclerView?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutManager = LinearLayoutManager(activity)
        if (recyclerView?.layoutManager == null) {
            recyclerView?.layoutManager = layoutManager
        }
        // The adapter is created once per fragment instance and reused if onCreateDialog runs
        // again.
        if (adapter == null) {
            adapter = createAdapter()
        }
        loadData()
        if (recyclerView?.adapter == null) {
            recyclerView?.adapter = adapter
        }

        val alertDialog = AlertDialog.Builder(requireActivity())
            .setView(dialog)
            .setPositiveButton("Odeslat") { _, _ ->
                sendData()
            }
            .setNegativeButton("Zrušit") { _, _ ->
                getDialog()?.dismiss()
            }.create()

        // The callback treats pickedKey as the slot the user tapped: an existing slot is replaced
        // in place, and the empty trailing slot is appended. With two images, tapping slot 0
        // removes index 0 and inserts the new URI there, while tapping slot 2 adds at index 2.
        pickerHelper = pickerHelper ?: EternalImagePickerHelper(
            this,
            object: EternalImagePickerHelperCallback {
                override fun onImagesChosen(pickedImages: List<EternalPickerImages>?) {
                    lets(pickedKey, pickedImages?.firstOrNull()?.resizedImageUri) { key, path ->
                        if (imagePickerPaths.size > key) {
                            imagePickerPaths.removeAt(key)
                        }
                        imagePickerPaths.add(key, path)
                    }
                    showData()
                }
            }
        )

        // Restoring after construction lets a gallery or camera pick started before recreation
        // deliver its result.
        pickerHelper?.loadInstanceState(savedInstanceState)

        alertDialog.setOnShowListener {
            // let the keyboard show up for the comment field
            alertDialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        }
        return alertDialog
    }

    fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
        return MyDynamicWidgetRecyclerAdapter(requireActivity(), MyMapperContext())
    }
    var layoutManager: RecyclerView.LayoutManager? = null
    val accessibilityIsList = false
    var title = ""
    var sectionGuid: Long? = null

    @ColorInt
    var sectionColor: Int = appContext.getThemeColor(R.attr.primaryEtColor)

    fun loadData() {
        showData()
    }
    fun sendData() {
        // Images are read back from the adapter's ImagePickWidget2 items, not from
        // imagePickerPaths, and slots without an imagePath are skipped.
        val images = adapter?.model?.filterIsInstance<ImagePickWidget2>()
        val attachments = arrayListOf<Image>()
        // A missing IS_PROFI argument is treated as true.
        val isProfi = arguments?.getBoolean(IS_PROFI, true) ?: true
        images?.forEach {
            it.imagePath?.let {
                attachments.add(Image(getMimeType(it), toBase64(it, requireContext()), null, getFileName(it, requireContext())))
            }
        }
        val commentReq = TicketCommentReq().apply {
            text = comment
            this.images = attachments
            isPublic = arguments?.getBoolean(PUBLIC_COMMENT) ?: false
            isClose = arguments?.getBoolean(CLOSE_ON_COMMENT) ?: false
            userId = TicketProfiPrefs.response?.data?.id
        }

        // If the parent is not a TicketDetailFragment or its ticket or id is null, nothing is sent
        // and the dialog stays open.
        val ticket = (parentFragment as? TicketDetailFragment)?.ticketDetailViewModel?.ticket?.value ?: return
        val ticketId = ticket.id ?: return
        val parfrag = (parentFragment as? TicketDetailFragment)
        // The observer is tied to the parent's view lifecycle. LOADING shows the parent's spinner,
        // and any other status ends the request: success re-posts the ticket id so the detail
        // reloads, and failure shows an error dialog. Both outcomes dismiss the dialog and hide
        // the spinner.
        observeOnceWhenFinished(TicketRepository.createCommentForTicket(ticketId, commentReq, isProfi), requireParentFragment().viewLifecycleOwner) { res ->
            when {
                res.status == Status.LOADING -> {
                    parfrag?.w?.showLoading()
                }
                else -> {
                    if (res.status == Status.SUCCESS) {
                        parfrag?.ticketDetailViewModel?.ticketId?.postValue(ticketId)
                        parfrag?.mapParrentFragment?.refreshRefreshableData()
                    } else {
                        parfrag?.context?.let { it.showOkDialog("Chyba", "Komentář se nepodařilo odeslat, zkuzte to prosím později.") }
                    }
                    getDialog()?.dismiss()
                    parfrag?.w?.hideLoading()
                }
            }
        }
    }
    /**
     * Content URIs get their type from the content resolver; other URIs use their lowercased
     * extension, so a file path ending in ".JPG" maps through "jpg" to "image/jpeg". The result is
     * null when neither source knows the type.
     */
    fun getMimeType(uri: Uri): String? {
        var mimeType: String? = null
        if (ContentResolver.SCHEME_CONTENT == uri.scheme) {
            val cr = appContext.contentResolver
            mimeType = cr.getType(uri)
        } else {
            val fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri
                .toString())
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase(Locale.getDefault()))
        }
        return mimeType
    }

    fun convertToBase64(attachment: File): String {
        return Base64.encodeToString(attachment.readBytes(), Base64.NO_WRAP)
    }

    /**
     * The whole model is rebuilt on every call, so the comment widget is re-seeded from comment
     * and the picker slots from imagePickerPaths.
     */
    fun showData() {
        val model = MyDynamicWidgetListModel()
        val titleWidget = EditTextWidget("comment")
            .apply {
                hint = "Komentář"
                editable = true
                singleLine = false
                required = true
                textValue = comment
                paddingBottomPx = 0.dp
                textChangedDelegate = object: IEditTextDelegate {
                    // Keeping comment in sync lets sendData, onSaveInstanceState and later
                    // rebuilds use the typed text.
                    override fun afterTextChanged(title: String, valid: Boolean) {
                        comment = title
                        updateButton()
                    }
                }
                inputTypeEditText = InputType.TYPE_CLASS_TEXT
                imeOptionsEditText = EditorInfo.IME_ACTION_NEXT
            }
        model.add(titleWidget)
        model.addAll(getPickerWidgets())
        adapter?.updateData(model)
        updateButton()
    }


    fun updateButton() {
        // A non-blank comment is always required, and closing also needs at least one image. For
        // example, with CLOSE_ON_COMMENT true, the text "ok" and no images, the button stays
        // disabled. While positiveButton is still null this does nothing.
        positiveButton?.isEnabled = comment.isNotBlank() && (arguments?.getBoolean(CLOSE_ON_COMMENT) != true || imagePickerPaths.isNotEmpty())
    }

    fun getPickerWidgets(): List<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>> {
        val arr = arrayListOf<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>()
        // Each URI gets a filled slot keyed by its index, plus one empty slot while fewer than
        // three exist. One image gives keys ending in _0 (filled) and _1 (empty).
        imagePickerPaths.forEachIndexed { x, it ->
            arr.add(getPickerWidget("KEY_IMAGE_PICKER_PATHS_$x", x, it))
        }
        if (imagePickerPaths.size < 3) {
            arr.add(getPickerWidget("KEY_IMAGE_PICKER_PATHS_${imagePickerPaths.size}", imagePickerPaths.size))
        }
        return arr
    }

    fun getPickerWidget(key: String, index: Int, path: Uri? = null, url: String? = null): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return ImagePickWidget2(idString = key)
            .apply {
                // Only filled slots offer delete.
                showDelete = path != null || url != null
                btnOnClick = View.OnClickListener {
                    // The slot index is remembered, and saved in state, so onImagesChosen knows
                    // where the picked image goes.
                    pickedKey = index
                    addPhotoSelector()
                }
                paddingBottomPx = 0.dp
                delegate = object: IImagePicker2Delegate {
                    override fun photoChanged(photoPath: Uri?, thumbnailPath: String?) {
                        // Removing by index shifts later images down one place; the rebuild then
                        // re-keys and re-indexes every slot to match.
                        imagePickerPaths.removeAt(index)
                        showData()
                    }
                }
                imagePath = path
                imageUrl = url
            }
    }

    /**
     * Item 0 opens the gallery and any other item opens the camera, both through pickerHelper.
     */
    private fun addPhotoSelector() {
        activity?.let {
            it.selector(
                title = appContext.getString(R.string.select_photo_kutils),
                items = listOf(appContext.getString(R.string.gallery_kutils), appContext.getString(R.string.camera_kutils))
            ) { dialog, index ->
                if (index == 0) {
                    pickerHelper?.openMediaPicker()
                } else {
                    pickerHelper?.captureImage()
                }
            }
        }
    }


    override fun onStart() {
        super.onStart()
        // The dialog's buttons are only available once it is shown, so the button is looked up
        // here and not in onCreateDialog.
        val dialog: AlertDialog? = dialog as AlertDialog?
        positiveButton = dialog?.getButton(DialogInterface.BUTTON_POSITIVE)
        // The state follows the current comment and images; updateButton applies the rules.
        updateButton()
    }
    companion object {
        const val CLOSE_ON_COMMENT = "CLOSE_ON_COMMENT"
        const val PUBLIC_COMMENT = "PUBLIC_COMMENT"
        const val IS_PROFI = "IS_PROFI"

        /**
         * If a dialog with the same tag is already attached, the call returns without showing a
         * second one. The three flags travel as arguments and are read again when the dialog is
         * created and when the comment is sent.
         */
        fun showDialog(childFragmentManager: FragmentManager, closeOnComment: Boolean = false, isPublic: Boolean = false, isProfi: Boolean = true) {
            val ft = childFragmentManager.beginTransaction()
            val prev = childFragmentManager.findFragmentByTag("dialog_ticket_comment")
            if (prev != null) {
                return
            }
            val newFragment = TicketCommentDialogFragment()
            newFragment.arguments = Bundle().apply {
                putBoolean(CLOSE_ON_COMMENT, closeOnComment)
                putBoolean(PUBLIC_COMMENT, isPublic)
                putBoolean(IS_PROFI, isProfi)
            }
            newFragment.show(ft, "dialog_ticket_comment")
            WindowManager.LayoutParams()
        }
    }

    /**
     * These keys mirror the ones read in onCreateDialog; pickedKey is written only when a slot has
     * been tapped.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        pickerHelper?.saveInstanceState(outState)
        pickedKey?.let { it ->
            outState.putInt("key", it)
        }
        outState.putString("comment", comment)
        outState.putParcelableArrayList("KEY_IMAGE_PICKER_PATHS", imagePickerPaths)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {}

    /**
     * Only a permanently denied permission leads to the app settings dialog; an ordinary denial
     * does nothing.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).setTitle(appContext.getString(R.string.permanently_denied_kutils))
                .setRationale(appContext.getString(R.string.permanently_denied_defect_text_kutils)).build().show()
        }
    }

    /**
     * EasyPermissions routes the result back to onPermissionsGranted or onPermissionsDenied on
     * this fragment.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }
}
