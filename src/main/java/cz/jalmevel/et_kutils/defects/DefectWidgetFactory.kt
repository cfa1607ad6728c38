/*
 * Builds the list rows, form fields, buttons and comment rows of a defect screen as
 * MyDynamicWidget instances, using appContext for strings and colors. Form widgets take a shared
 * Defect and write user edits back into it from their text or photo delegates. After each write
 * they call the optional checkSendEnabled callback, so the caller can re-check the send button
 * against the updated defect. Most methods take a resolved color int for the background. The three
 * text-title methods take a color resource id instead.
 */
package cz.jalmevel.et_kutils.defects

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import cz.jalmevel.et_kutils.ValidatorUtil
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.IImagePickerDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.ImagePickWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextPickerWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import java.util.ArrayList
import java.util.TreeMap

/**
 * Creates Widgets to manage defect
 */
open class DefectWidgetFactory {
    /**
     * Maps both the disabled and the enabled state to black, so the editable text fields keep the
     * same text color whether or not the defect can be edited. It is open, so a subclass can
     * replace the palette for every field that uses it.
     */
    open val colorStateListForEditable = ColorStateList(
            arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf(android.R.attr.state_enabled)), intArrayOf(Color.BLACK, Color.BLACK))


    /**
     * Builds a row for the defect list. A null id becomes an empty defectId and a null title
     * becomes an empty titleText. All padding is set to zero, and a tap runs the given function.
     * defect.imagePath is passed as the thumbnail URL and defect.thumbnailPath as the local
     * thumbnail.
     */
    open fun getDefectListWidget(defect: Defect, function: () -> Unit,
                            backroundColor: Int = appContext.getETColor(R.color.transparent), swipeable: Boolean = true): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return DefectWidget(id = -1, defectId = defect.id ?: "").apply {
            titleText = defect.title ?: ""
            subtitleText = defect.subtitle
            thumbnailUrl = defect.imagePath
            thumbnailPath = defect.thumbnailPath
            this.swipeable = swipeable
            paddingLeftPx = 0
            paddingRightPx = 0
            paddingTopPx = 0
            paddingBottomPx = 0
            bgColor = backroundColor
            setOnClickListener {
                function()
            }
            // A null title has already become "" above, so a defect with no title also gets this
            // fixed spoken description instead of empty speech.
            if (titleText.isBlank())
                accessibilityContentDescription = appContext.getString(R.string.access_defect_noname)
        }
    }

    /**
     * Builds the placeholder shown when there are no defects. It has the fixed id
     * "NO_DEFECTS_WIDGET", and a null iconRes is passed through unchanged.
     */
    open fun getNoDefectsWidget(iconRes: Int? = null, text: String = appContext.getString(R.string.empty_defects_kutils), onClick: () -> Unit,
                           backroundColor: Int = appContext.getETColor(R.color.transparent)): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> = NoDefectsWidget("NO_DEFECTS_WIDGET").apply {
        this.text = text
        this.iconRes = iconRes
        setOnClickListener {
            onClick()
        }
        this.bgColor = backroundColor
    }


    /**
     * Builds the single-line title field. Each text change is stored in defect.title whether or
     * not the valid flag is set, and then checkSendEnabled runs.
     */
    open fun getDefectTitleWidget(defect: Defect, checkSendEnabled: (() -> Unit)? = null, backroundColor: Int = appContext.getETColor(R.color.transparent)): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return EditTextWidget().apply {
            hint = appContext.getString(R.string.defect_name_kutils)
            editable = defect.editable
            textValue = defect.title
            paddingBottomPx = getDp(0)
            colorStateList = colorStateListForEditable
            textChangedDelegate = object : IEditTextDelegate {
                override fun afterTextChanged(title: String, valid: Boolean) {
                    defect.title = title
                    checkSendEnabled?.invoke()
                }
            }
            validator = validator
            inputTypeEditText = InputType.TYPE_CLASS_TEXT
            imeOptionsEditText = EditorInfo.IME_ACTION_NEXT
            this.bgColor = backroundColor
        }
    }

    /**
     * Builds the description field. Each text change is stored in defect.desc and then
     * checkSendEnabled runs, as with the title.
     */
    open fun getDefectDescriptionWidget(defect: Defect, checkSendEnabled: (() -> Unit)? = null, backroundColor: Int = appContext.getETColor(R.color.transparent)): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return EditTextWidget().apply {
            hint = appContext.getString(R.string.defect_desc_kutils)
            textValue = defect.desc
            colorStateList = colorStateListForEditable
            editable = defect.editable
            paddingBottomPx = getDp(0)
            textChangedDelegate = object : IEditTextDelegate {
                override fun afterTextChanged(text: String, valid: Boolean) {
                    defect.desc = text
                    checkSendEnabled?.invoke()
                }
            }
            validator = validator
            // The multi-line flag together with IME_ACTION_NONE lets the keyboard add line breaks
            // instead of moving on to the next field.
            inputTypeEditText = InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_CLASS_TEXT
            imeOptionsEditText = EditorInfo.IME_ACTION_NONE
            this.bgColor = backroundColor
        }
    }

    /**
     * Shows the category as plain text. No text delegate is set, so anything typed here is not
     * copied into defect.category. Use getCategoryWidget when the category must change.
     */
    open fun getCategoryTextWidget(defect: Defect, backroundColor: Int = appContext.getETColor(R.color.transparent)): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return EditTextWidget().apply {
            hint = appContext.getString(R.string.defect_type_kutils)
            editable = defect.editable
            colorStateList = colorStateListForEditable
            textValue = defect.category
            paddingBottomPx = getDp(0)
            this.bgColor = backroundColor
        }
    }

    /**
     * Builds a picker over the caller's category map. A selected key is looked up in categories,
     * and its mapped value is stored in defect.category. A key that is not in the map stores null.
     */
    open fun getCategoryWidget(defect: Defect, categories: TreeMap<String, String>, backroundColor: Int = appContext.getETColor(R.color.transparent)): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return TextPickerWidget<String, String>().apply {
            title = appContext.getString(R.string.defect_type_kutils)
            // The copy keeps the caller's key order, so the picker gets its own map instead of the
            // caller's instance.
            texts = TreeMap(categories)
            paddingLeftPx = getDp(24)
            paddingRightPx = getDp(24)
            paddingBottomPx = getDp(0)
            onSelected = { value: String ->
                defect.category = categories[value]
            }
            if (defect.category != null)
                // Turns the stored category into its position among the map values, as a string.
                // For example, with values [A, B, C] and category B the result is "1". When a
                // value appears twice, the later index wins. When nothing matches, the result is
                // "". A null category skips this, so selectedItem is left unset.
                selectedItem = categories.values.foldIndexed("") { i, acc, value ->
                    if (defect.category == value)
                        i.toString()
                    else acc
                }
            this.bgColor = backroundColor
        }
    }

    /**
     * Builds a 1dp gray divider inset 16dp on each side. The delimiter color is set through
     * setBackgroundColor, separately from bgColor.
     */
    open fun getSpaceWidget(backroundColor: Int = appContext.getETColor(R.color.transparent)): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return SpaceWidget().apply {
            heightPx = getDp(1)
            marginLeftPx = getDp(16)
            marginRightPx = getDp(16)
            setBackgroundColor(appContext.getETColor(R.color.grayDelimiter))
            this.bgColor = backroundColor
        }
    }

    /**
     * Builds the read-only time field, with defect.time as its text. No change delegate is
     * attached.
     */
    open fun getWhenWidget(defect: Defect, backroundColor: Int = appContext.getETColor(R.color.transparent)): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return EditTextWidget().apply {
            hint = appContext.getString(R.string.when_kutils)
            editable = defect.editable
            textValue = defect.time
            colorStateList = colorStateListForEditable
            paddingBottomPx = getDp(0)
            // This overrides the defect.editable value assigned above, so the time field is not
            // editable even for an editable defect.
            this.editable = false
            this.bgColor = backroundColor
        }
    }

    /**
     * Builds the location field. A null or blank address gives a null textValue. Tapping the field
     * opens the caller's location picker when that is allowed.
     */
    open fun getWhereWidget(defect: Defect, showLocationPicker: (() -> Unit)? = null, showLocation: Boolean = false, backroundColor: Int = appContext.getETColor(R.color.transparent)): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return EditTextWidget().apply {
            hint = appContext.getString(R.string.where_kutils)
            textValue = defect.address.takeIf { !it.isNullOrBlank() }
            paddingBottomPx = getDp(0)
            editable = defect.editable
            colorStateList = colorStateListForEditable
            clickable = true
            // The listener exists when the defect is editable or showLocation is true. For
            // example, a read-only defect with showLocation = true can still open the picker. When
            // showLocationPicker is null, a tap does nothing.
            onClickListener = if (defect.editable || showLocation) View.OnClickListener { showLocationPicker?.invoke() } else null
            this.bgColor = backroundColor
            buttonClickText = appContext.getString(R.string.access_defect_where)
        }
    }

    /**
     * Builds a full-width, 50dp tall rounded send button filled with the theme's colorPrimary. A
     * tap only calls send, and any check of the form is left to the caller.
     */
    open fun getSendButton(send: () -> Unit, backroundColor: Int = appContext.getETColor(R.color.transparent)): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return RoundedButtonWidget().apply {
            fillColor = appContext.getThemeColor(R.attr.colorPrimary)
            textColor = appContext.getETColor(R.color.white)
            heightPx = getDp(50)
            widthPx = ViewGroup.LayoutParams.MATCH_PARENT
            roundRadiusPx = getDp(30f)
            paddingBottomPx = getDp(24)
            setOnClickListener {
                send()
            }
            text = appContext.getString(R.string.send_kutils)
            this.bgColor = backroundColor
        }
    }

    /**
     * Builds a bold black title. Unlike the form methods, it takes a color resource id and
     * resolves it with getETColor.
     */
    open fun getBigTitleWidget(title: String, backroundColorRes: Int = R.color.transparent): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return TextWidget().apply {
            textColor = appContext.getETColor(R.color.black)
            typeface = Typeface.BOLD
            text = title
            backgroundColor = appContext.getETColor(backroundColorRes)
        }
    }

    /**
     * Builds the small gray header drawn above one comment. Its text size comes from getDp(12f),
     * and its left and right padding is 28dp to line up with getCommentTextWidget.
     */
    open fun getSmallTitleWidget(title: String, backroundColorRes: Int = R.color.transparent): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return TextWidget().apply {
            text = title
            textSize = getDp(12f)
            textColor = appContext.getETColor(R.color.gray_title)
            paddingTopPx = getDp(4)
            paddingLeftPx = getDp(28)
            paddingRightPx = getDp(28)
            paddingBottomPx = 0 //do not set padding bottom so it can be above comment
            backgroundColor = appContext.getETColor(backroundColorRes)
        }
    }

    /**
     * Builds the black body text of one comment, with 8dp below it and the same 28dp side padding
     * as its header.
     */
    open fun getCommentTextWidget(text: String, backroundColorRes: Int = R.color.transparent): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return TextWidget().apply {
            this.text = text
            paddingTopPx = 0 //do not set padding top so it can be below title
            paddingBottomPx = getDp(8)
            paddingLeftPx = getDp(28)
            paddingRightPx = getDp(28)
            textColor = appContext.getETColor(R.color.black)
            backgroundColor = appContext.getETColor(backroundColorRes)
        }
    }

    /**
     * Returns the comment rows in display order: one "Comments:" header, then a date title and a
     * body for each comment. For example, two comments give 1 + 2 × 2 = 5 widgets. Null or empty
     * comments give an empty list. Null dateText or text is shown as "".
     */
    open fun getCommentsWidget(defect: Defect, backroundColorRes: Int = R.color.transparent): List<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>> {
        return ArrayList<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>().apply {
            // add title
            if (defect.comments?.isNotEmpty() == true)
                // The header's padding is set on the returned widget, because getBigTitleWidget
                // sets no padding of its own.
                getBigTitleWidget(appContext.getString(R.string.comments_kutils) + ":", backroundColorRes).apply {
                    paddingBottomPx = getDp(4)
                    paddingLeftPx = getDp(16)
                    paddingRightPx = getDp(16)
                }.let { widget ->
                    add(widget)
                }
            // add comments (title + text)
            defect.comments?.forEach { comment ->
                add(getSmallTitleWidget(comment.dateText ?: "", backroundColorRes))
                add(getCommentTextWidget(comment.text ?: "", backroundColorRes))
            }
        }
    }


    /**
     * Builds the photo picker. The pick button calls photoSelector only for an editable defect.
     * When a photo changes, both the image path and the thumbnail path are written to the defect
     * before checkSendEnabled runs.
     */
    open fun getPickerWidget(defect: Defect, photoSelector: () -> Unit, checkSendEnabled: (() -> Unit)? = null, backroundColor: Int = appContext.getETColor(R.color.transparent)): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return ImagePickWidget().apply {
            btnOnClick = if (defect.editable) View.OnClickListener { photoSelector() } else null
            paddingBottomPx = getDp(0)
            delegate = object : IImagePickerDelegate {
                override fun photoChanged(path: String?, thumbnailPath: String?) {
                    defect.imagePath = path
                    defect.thumbnailPath = thumbnailPath
                    checkSendEnabled?.invoke()
                }
            }
            imagePath = defect.imagePath
            this.bgColor = backroundColor
        }
    }

    /**
     * Builds the sender email field. Unlike the other builders it is not open, so a subclass
     * cannot override it. Each change is stored in defect.email whether or not the validator
     * accepts it, and then checkSendEnabled runs.
     */
    fun getDefectEmailWidget(defect: Defect, checkSendEnabled: (() -> Unit)? = null, backroundColor: Int = appContext.getETColor(R.color.transparent)): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return EditTextWidget().apply {
            hint = appContext.getString(R.string.email_sender_kutils)
            editable = defect.editable
            textValue = defect.email
            paddingBottomPx = getDp(0)
            colorStateList = colorStateListForEditable
            textChangedDelegate = object : IEditTextDelegate {
                override fun afterTextChanged(textNew: String, valid: Boolean) {
                    defect.email = textNew
                    checkSendEnabled?.invoke()
                }
            }
            // A null result means no error. A blank value passes, so the email stays optional. For
            // example, "" gives null, while "abc" fails ValidatorUtil.isEmailValid and gives the
            // invalid-email message.
            validator = {
                                msg ->
                if (msg.isBlank() || ValidatorUtil.isEmailValid(msg))
                    null
                else appContext.getString(R.string.invalid_email_kutils)
            }
            inputTypeEditText = InputType.TYPE_CLASS_TEXT
            imeOptionsEditText = EditorInfo.IME_ACTION_NEXT
            this.bgColor = backroundColor
        }
    }
}
