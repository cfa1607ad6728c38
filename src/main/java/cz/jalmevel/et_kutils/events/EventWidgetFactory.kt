/*
 * Builds the form widgets that edit an Event. Each method creates one configured widget, fills it
 * from the event's current fields, and attaches a delegate or lambda that writes the user's
 * changes straight back into that same Event object. The optional callbacks (checkSendEnabled,
 * photoChanged) are invoked only after the event field has been updated, so they always see the
 * new value. Image pickers come back as a list instead of a single widget: one picker per stored
 * path, plus a trailing picker that appends. Subclasses can replace any open method or the shared
 * color list to restyle the form.
 */
package cz.jalmevel.et_kutils.events

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.ValidatorUtil
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.widgets.DateFromToWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.IDateFromToWidgetDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.IImagePickerDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.ImagePickWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextPickerWidget
import java.util.Date

/**
 * Open so an app can subclass it and override single widgets while keeping the rest. The factory
 * holds no per-event state; each call captures the Event passed to it.
 */
open class EventWidgetFactory {

    /**
     * Both states map to black, so editable fields keep the same text color when disabled. One
     * instance is created per factory and shared by every text widget it builds.
     */
    open val colorStateListForEditable = ColorStateList(
        arrayOf(
            intArrayOf(-android.R.attr.state_enabled),   // disabled
            intArrayOf(android.R.attr.state_enabled),    // enabled
        ),
        intArrayOf(
            Color.BLACK,
            Color.BLACK,
        ),
    )

    /**
     * Every edit replaces event.title and then invokes checkSendEnabled. This ordering lets the
     * caller re-evaluate the form against the updated title.
     */
    open fun getEventTitleWidget(
        event: Event,
        checkSendEnabled: (() -> Unit)? = null,
        backroundColor: Int = appContext.getETColor(R.color.transparent),
    ): MyDynamicWidget<DynamicViewHolder> {
        return EditTextWidget().apply {
            hint = appContext.getString(R.string.event_name_kutils)
            editable = true
            textValue = event.title
            paddingBottomPx = getDp(0)
            colorStateList = colorStateListForEditable
            textChangedDelegate = object : IEditTextDelegate {
                override fun afterTextChanged(title: String, valid: Boolean) {
                    event.title = title
                    checkSendEnabled?.invoke()
                }
            }
            validator = validator
            inputTypeEditText = InputType.TYPE_CLASS_TEXT
            imeOptionsEditText = EditorInfo.IME_ACTION_NEXT
            bgColor = backroundColor
        }
    }

    /**
     * Unlike the title field, URL edits only update event.url and notify nobody, because no
     * callback parameter exists here.
     */
    open fun getUrlWidget(
        event: Event,
        backroundColor: Int = appContext.getETColor(R.color.transparent),
    ): MyDynamicWidget<DynamicViewHolder> {
        return EditTextWidget().apply {
            hint = "Url"
            editable = true
            textValue = event.url
            paddingBottomPx = getDp(0)
            colorStateList = colorStateListForEditable
            textChangedDelegate = object : IEditTextDelegate {
                override fun afterTextChanged(url: String, valid: Boolean) {
                    event.url = url
                }
            }
            validator = validator
            inputTypeEditText = InputType.TYPE_CLASS_TEXT
            imeOptionsEditText = EditorInfo.IME_ACTION_NEXT
            bgColor = backroundColor
        }
    }

    /**
     * The multi-line text flag together with IME_ACTION_NONE lets the keyboard's enter key insert
     * line breaks instead of moving focus to the next field.
     */
    open fun getPlaceNoteWidget(
        event: Event,
        backroundColor: Int = appContext.getETColor(R.color.transparent),
    ): MyDynamicWidget<DynamicViewHolder> {
        return EditTextWidget().apply {
            hint = appContext.getString(R.string.place_desc_kutils)
            textValue = event.placeNote
            colorStateList = colorStateListForEditable
            editable = true
            paddingBottomPx = getDp(0)
            textChangedDelegate = object : IEditTextDelegate {
                override fun afterTextChanged(text: String, valid: Boolean) {
                    event.placeNote = text
                }
            }
            validator = validator
            inputTypeEditText = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            imeOptionsEditText = EditorInfo.IME_ACTION_NONE
            bgColor = backroundColor
        }
    }

    /**
     * Like the place note, this is a multi-line field. Unlike the place note, each change to
     * event.desc is followed by checkSendEnabled.
     */
    open fun getDescriptionWidget(
        event: Event,
        checkSendEnabled: (() -> Unit)? = null,
        backroundColor: Int = appContext.getETColor(R.color.transparent),
    ): MyDynamicWidget<DynamicViewHolder> {
        return EditTextWidget().apply {
            hint = appContext.getString(R.string.event_desc_kutils)
            textValue = event.desc
            colorStateList = colorStateListForEditable
            editable = true
            paddingBottomPx = getDp(0)
            textChangedDelegate = object : IEditTextDelegate {
                override fun afterTextChanged(text: String, valid: Boolean) {
                    event.desc = text
                    checkSendEnabled?.invoke()
                }
            }
            validator = validator
            inputTypeEditText = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            imeOptionsEditText = EditorInfo.IME_ACTION_NONE
            bgColor = backroundColor
        }
    }

    /**
     * Not open, so subclasses cannot replace the email field. It is the only factory method that
     * installs its own validator.
     */
    fun getEmailWidget(
        event: Event,
        checkSendEnabled: (() -> Unit)? = null,
        backroundColor: Int = appContext.getETColor(R.color.transparent),
    ): MyDynamicWidget<DynamicViewHolder> {
        return EditTextWidget().apply {
            hint = appContext.getString(R.string.email_sender_kutils)
            editable = true
            textValue = event.email
            paddingBottomPx = getDp(0)
            colorStateList = colorStateListForEditable
            textChangedDelegate = object : IEditTextDelegate {
                override fun afterTextChanged(textNew: String, valid: Boolean) {
                    event.email = textNew
                    checkSendEnabled?.invoke()
                }
            }
            // The validator returns null when there is no error and a message string otherwise.
            // Empty input counts as valid, so the field is optional. Only non-empty text that
            // fails ValidatorUtil.isEmailValid produces the invalid-email message.
            validator = { text ->
                if (text.isEmpty() || ValidatorUtil.isEmailValid(text)) {
                    null
                } else {
                    appContext.getString(R.string.invalid_email_kutils)
                }
            }
            inputTypeEditText = InputType.TYPE_CLASS_TEXT
            imeOptionsEditText = EditorInfo.IME_ACTION_NEXT
            bgColor = backroundColor
        }
    }

    /**
     * Also not open. The phone number is stored exactly as typed, with no validation, on every
     * change.
     */
    fun getPhoneWidget(
        event: Event,
        backroundColor: Int = appContext.getETColor(R.color.transparent),
    ): MyDynamicWidget<DynamicViewHolder> {
        return EditTextWidget().apply {
            hint = appContext.getString(R.string.phone_kutils)
            editable = true
            textValue = event.phone
            paddingBottomPx = getDp(0)
            colorStateList = colorStateListForEditable
            textChangedDelegate = object : IEditTextDelegate {
                override fun afterTextChanged(textNew: String, valid: Boolean) {
                    event.phone = textNew
                }
            }
            validator = validator
            inputTypeEditText = InputType.TYPE_CLASS_TEXT
            imeOptionsEditText = EditorInfo.IME_ACTION_NEXT
            bgColor = backroundColor
        }
    }

    /**
     * The picker shows the categories map. The event stores the map value, not the key.
     */
    open fun getCategoryWidget(
        event: Event,
        categories: Map<String, String>,
        backroundColor: Int = appContext.getETColor(R.color.transparent),
    ): MyDynamicWidget<DynamicViewHolder> {
        return TextPickerWidget<String, String>().apply {
            title = appContext.getString(R.string.event_type_kutils)
            texts = categories
            paddingLeftPx = getDp(24)
            paddingRightPx = getDp(24)
            paddingTopPx = getDp(24)
            paddingBottomPx = getDp(0)
            // The key received here is translated back to its value. A key that is not in the map
            // sets event.category to null.
            onSelected = { selectedKey ->
                event.category = categories[selectedKey]
            }
            // Preselection uses the map key of the matching value, the same key onSelected
            // receives. If several values match, the last one in the map's iteration order wins.
            if (event.category != null) {
                var key = ""
                categories.forEach { (k, s) ->
                    if (event.category == s) {
                        key = k
                    }
                }
                selectedItem = key
            }
            bgColor = backroundColor
        }
    }

    /**
     * Returns one ImagePickWidget per entry in event.imagePaths, then one extra add widget. With a
     * null imagePaths, only the add widget is returned.
     */
    open fun getPickerWidgets(
        event: Event,
        photoSelector: (index: Int) -> Unit,
        photoChanged: (() -> Unit)? = null,
        backroundColor: Int = appContext.getETColor(R.color.transparent),
    ): ArrayList<ImagePickWidget> {
        val imageWidgets = arrayListOf<ImagePickWidget>()
        event.imagePaths?.forEachIndexed { i, imagePath ->
            imageWidgets += ImagePickWidget().apply {
                // The index i is fixed at creation, so photoSelector receives the position this
                // widget had when the list was built.
                btnOnClick = View.OnClickListener {
                    photoSelector.invoke(i)
                }
                paddingBottomPx = getDp(0)
                delegate = object : IImagePickerDelegate {
                    override fun photoChanged(path: String?, thumbnailPath: String?) {
                        // A null path removes entry i. Otherwise set replaces entry i, and the
                        // entry is removed only when set reports a null previous value. Example:
                        // with paths [a, b, c], i = 1 and a null path, the list becomes [a, c].
                        // The same rule is applied to thumbnailPaths independently.
                        if (path == null || event.imagePaths?.set(i, path) == null) {
                            event.imagePaths?.removeAt(i)
                        }
                        if (thumbnailPath == null || event.thumbnailPaths?.set(i, thumbnailPath) == null) {
                            event.thumbnailPaths?.removeAt(i)
                        }
                        photoChanged?.invoke()
                    }
                }
                showDelete = true
                this.imagePath = imagePath
                bgColor = backroundColor
            }
        }
        // The trailing picker has no delete button, and it appends instead of replacing.
        imageWidgets += ImagePickWidget().apply {
            btnOnClick = View.OnClickListener {
                // The size is read when the click happens. The list then holds n existing pickers
                // plus this one, so the index is n, one past the last stored path. Example: with
                // two images, size is 3 and the index passed is 2.
                photoSelector.invoke(imageWidgets.size - 1)
            }
            paddingBottomPx = getDp(0)
            showDelete = false
            delegate = object : IImagePickerDelegate {
                override fun photoChanged(path: String?, thumbnailPath: String?) {
                    // Path and thumbnail are appended separately, so a null thumbnail adds only
                    // the path. The two lists can then differ in length.
                    if (path != null) {
                        event.imagePaths?.add(path)
                    }
                    if (thumbnailPath != null) {
                        event.thumbnailPaths?.add(thumbnailPath)
                    }
                    photoChanged?.invoke()
                }
            }
            bgColor = backroundColor
        }
        return imageWidgets
    }

    /**
     * Produces a horizontal delimiter 1dp high, inset 16dp on each side. The gray color is applied
     * through setBackgroundColor, separately from bgColor.
     */
    open fun getSpaceWidget(
        backroundColor: Int = appContext.getETColor(R.color.transparent),
    ): MyDynamicWidget<DynamicViewHolder> {
        return SpaceWidget().apply {
            heightPx = getDp(1)
            marginLeftPx = getDp(16)
            marginRightPx = getDp(16)
            setBackgroundColor(appContext.getETColor(R.color.grayDelimiter))
            bgColor = backroundColor
        }
    }

    /**
     * This widget takes no background parameter and is not seeded from the event's existing dates.
     */
    open fun getDateFromToWidget(
        event: Event,
        checkSendEnabled: (() -> Unit)? = null,
    ): MyDynamicWidget<DynamicViewHolder> {
        return DateFromToWidget().apply {
            delegate = object : IDateFromToWidgetDelegate {
                // Both dates are written before checkSendEnabled runs, so the callback never sees
                // a half-updated range. Either date may be null.
                override fun dateSet(dateFrom: Date?, dateTo: Date?) {
                    event.dateTo = dateTo
                    event.dateFrom = dateFrom
                    checkSendEnabled?.invoke()
                }
            }
        }
    }

    /**
     * A blank or null place is shown as no text, so the hint appears. The place text is changed
     * through the picker opened on click rather than through a text-change delegate.
     */
    open fun getWhereWidget(
        event: Event,
        showLocationPicker: (() -> Unit)? = null,
        showLocation: Boolean = false,
        backroundColor: Int = appContext.getETColor(R.color.transparent),
    ): MyDynamicWidget<DynamicViewHolder> {
        return EditTextWidget().apply {
            hint = appContext.getString(R.string.where_kutils)
            textValue = if (event.place.isNullOrBlank()) null else event.place
            paddingBottomPx = getDp(0)
            editable = true
            colorStateList = colorStateListForEditable
            this.clickable = true
            // The click listener only forwards to showLocationPicker. When that callback is null,
            // tapping does nothing.
            setOnClickListener {
                showLocationPicker?.invoke()
            }
            bgColor = backroundColor
        }
    }

    /**
     * Builds a full-width button 50dp tall with 30dp corner radius, filled with the theme's
     * colorPrimary. Each click calls send directly.
     */
    open fun getSendButton(
        send: () -> Unit,
        backroundColor: Int = appContext.getETColor(R.color.transparent),
    ): MyDynamicWidget<DynamicViewHolder> {
        return RoundedButtonWidget().apply {
            fillColor = appContext?.getThemeColor(R.attr.colorPrimary)
            textColor = appContext.getETColor(R.color.white)
            heightPx = getDp(50)
            widthPx = ViewGroup.LayoutParams.MATCH_PARENT
            roundRadiusPx = getDp(30f)
            // The 24dp bottom padding leaves space below the last element of the form.
            paddingBottomPx = getDp(24)
            setOnClickListener {
                send.invoke()
            }
            text = appContext.getString(R.string.send_kutils)
            bgColor = backroundColor
        }
    }
}
