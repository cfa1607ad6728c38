package cz.jalmevel.et_kutils.widgetBase.widgets

import com.google.zxing.Result
import java.util.Date

/** Text of an [EditTextWidget] after each change, with the result of its validation. */
interface IEditTextDelegate {
    fun afterTextChanged(text: String, valid: Boolean)
}

/** The picture of an [ImagePickWidget] changed (both null when it was removed). */
interface IImagePickerDelegate {
    fun photoChanged(path: String?, thumbnailPath: String?)
}

/** The range of a [DateFromToWidget] changed. */
interface IDateFromToWidgetDelegate {
    fun dateSet(from: Date?, to: Date?)
}

/** The picker of a [TextPickerWidget] was opened, and its selection changed. */
interface ITextPickerWidgetDelegate<T> {
    fun clickedPicker(item: T)
    fun changed(item: T)
}

/** A code read by the [QRCodeScannerWidget]. */
interface IQRCodeScannerDelegate {
    fun received(result: Result)
}

/** The debug mode was switched in the [VersionTextWidget]. */
interface IVersionTextWidget {
    fun refreshActionBarDebugColor()
}
