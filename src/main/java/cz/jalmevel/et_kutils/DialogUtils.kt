/*
 * Extension functions on Context and Activity that build a dialog, show it at once and sometimes
 * return it. Most follow the same steps: configure an AlertDialog.Builder, mark it non-cancelable
 * so only a button closes it, turn each optional Kotlin lambda into a
 * DialogInterface.OnClickListener, then create() and show(). Default button labels are read from
 * appContext resources rather than from the receiver. The checkbox variant must wire its checkbox
 * to the positive button after show(), because the button only exists once the dialog is shown.
 */
package cz.jalmevel.et_kutils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.view.updatePadding
import org.jetbrains.anko.alert

fun Context.showVersionDialog(
    name: String,
    code: Int
) {
    // Built with Anko's alert builder instead of AlertDialog.Builder; it is not marked
    // non-cancelable, so back or an outside tap can close it.
    alert {
        title = "Version"
        message = "name: $name\ncode: $code"
        positiveButton("OK") {}
    }.show()
}

fun Context.showOkDialog(
    title: String,
    text: String,
    okAction: ((p0: DialogInterface?, p1: Int) -> Unit)? = null
): Dialog {
    val dialogBuilder = AlertDialog.Builder(this)

    dialogBuilder.apply {
        setTitle(title)
        setMessage(text)
        setCancelable(false)
        // A null okAction becomes a null listener. The OK button still appears, and tapping it
        // only closes the dialog, since AlertDialog dismisses after any button click.
        setPositiveButton("OK", okAction?.let { f -> DialogInterface.OnClickListener { p0, p1 -> f(p0, p1) } })
    }

    val alertDialog = dialogBuilder.create()
    alertDialog.show()
    // Returned already showing, so the caller can dismiss it or attach listeners later.
    return alertDialog
}

fun Context.showOkCancelDialog(
    title: String,
    text: String,
    okAction: ((p0: DialogInterface?, p1: Int) -> Unit)? = null,
    cancelAction: ((p0: DialogInterface?, p1: Int) -> Unit)? = null,
    okText: String = appContext.getString(R.string.ok),
    canceltext: String = appContext.getString(R.string.cancel)
) {
    val dialogBuilder = AlertDialog.Builder(this)

    dialogBuilder.apply {
        setTitle(title)
        setMessage(text)
        setCancelable(false)
        setPositiveButton(okText, okAction?.let { f -> DialogInterface.OnClickListener { p0, p1 -> f(p0, p1) } })
        setNegativeButton(canceltext, cancelAction?.let { f -> DialogInterface.OnClickListener { p0, p1 -> f(p0, p1) } })
    }

    val alertDialog = dialogBuilder.create()
    alertDialog.show()
}

/**
 * Same as showOkCancelDialog but with fixed yes/no labels from the library's own strings.
 */
fun Context.showYesNoDialog(
    title: String,
    text: String,
    okAction: ((p0: DialogInterface?, p1: Int) -> Unit)? = null,
    cancelAction: ((p0: DialogInterface?, p1: Int) -> Unit)? = null
) {
    val dialogBuilder = AlertDialog.Builder(this)

    dialogBuilder.apply {
        setTitle(title)
        setMessage(text)
        setCancelable(false)
        setPositiveButton(appContext.getString(R.string.yes_kutils), okAction?.let { f -> DialogInterface.OnClickListener { p0, p1 -> f(p0, p1) } })
        setNegativeButton(appContext.getString(R.string.no_kutils), cancelAction?.let { f -> DialogInterface.OnClickListener { p0, p1 -> f(p0, p1) } })
    }

    val alertDialog = dialogBuilder.create()
    alertDialog.show()
}

/**
 * The label parameters come before the actions, so a caller who passes only actions must name
 * them.
 */
fun Context.showYesNoNeutralDialog(
    title: String,
    text: String,
    yesText: String = appContext.getString(R.string.yes_kutils),
    cancelText: String = appContext.getString(R.string.no_kutils),
    neutralText: String = appContext.getString(R.string.neutral_kutils),
    yesAction: ((p0: DialogInterface?, p1: Int) -> Unit)? = null,
    cancelAction: ((p0: DialogInterface?, p1: Int) -> Unit)? = null,
    neutralAction: ((p0: DialogInterface?, p1: Int) -> Unit)? = null

) {
    val dialogBuilder = AlertDialog.Builder(this)

    dialogBuilder.apply {
        setTitle(title)
        setMessage(text)
        setCancelable(false)
        setPositiveButton(yesText, yesAction?.let { f -> DialogInterface.OnClickListener { p0, p1 -> f(p0, p1) } })
        setNegativeButton(cancelText, cancelAction?.let { f -> DialogInterface.OnClickListener { p0, p1 -> f(p0, p1) } })
        setNeutralButton(neutralText, neutralAction?.let { f -> DialogInterface.OnClickListener { p0, p1 -> f(p0, p1) } })
    }

    val alertDialog = dialogBuilder.create()
    alertDialog.show()
}

fun Context.showMissingImplementationDialog() {
    val dialogBuilder = AlertDialog.Builder(this)

    dialogBuilder.apply {
        setTitle(appContext.getString(R.string.not_implemented_kutils))
        setMessage(appContext.getString(R.string.not_implemented_text_kutils))
        setCancelable(false)
        setPositiveButton("OK") { _, _ -> }
    }

    val alertDialog = dialogBuilder.create()
    alertDialog.show()
}

fun Context.showYesNoCheckboxDialog(
    title: String,
    text: String,
    checkBoxText: String,
    okAction: ((p0: DialogInterface?, p1: Int) -> Unit)? = null,
    cancelAction: ((p0: DialogInterface?, p1: Int) -> Unit)? = null
) {
    val dialogBuilder = AlertDialog.Builder(this)

    val layout = FrameLayout(this)
    val checkBox = AppCompatCheckBox(this)
    checkBox.apply {
        this.text = checkBoxText
        // The unit is COMPLEX_UNIT_PX, so the value given is taken as raw pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, 16f.dp)
        setTextColor(Color.BLACK)
    }
    layout.apply {
        updatePadding(18.dp, 8.dp, 18.dp, 0)
        addView(checkBox)
        // checkBox.layoutParams is only non-null after addView, which assigns default params;
        // moving this line above addView would throw.
        checkBox.layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(0, 0, 0, 0)
        }
    }
    // The custom view is placed below the message text.
    dialogBuilder.setView(layout)

    dialogBuilder.apply {
        setTitle(title)
        setMessage(text)
        setCancelable(false)
        setPositiveButton(appContext.getString(R.string.yes_kutils), okAction?.let { f -> DialogInterface.OnClickListener { p0, p1 -> f(p0, p1) } })
        setNegativeButton(appContext.getString(R.string.no_kutils), cancelAction?.let { f -> DialogInterface.OnClickListener { p0, p1 -> f(p0, p1) } })
    }

    val alertDialog = dialogBuilder.create()
    alertDialog.show()

    // Drop the minimum height of the container holding the custom view
    (layout.parent?.parent as? View)?.minimumHeight = 0

    // The positive button stays disabled until the checkbox is checked
    val okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
    // getButton returns the button only after show(), so this line must stay below
    // alertDialog.show(). Until the user ticks the box, the positive button cannot fire okAction.
    okButton.isEnabled = false

    // Unticking the box disables the button again, so okAction runs only while the box is checked.
    checkBox.setOnCheckedChangeListener { _, isChecked ->
        okButton.isEnabled = isChecked
    }
}

/**
 * Inflates layoutRes into a titleless Theme_Dialog that fills the whole window. The window
 * background is transparent, so only the layout's own background is visible. Touching outside
 * cancels the dialog, and it is returned already showing.
 */
fun Activity.getAndShowFullscreenDialog(
    activity: Activity,
    @LayoutRes layoutRes: Int
): Dialog {
    val dialog = Dialog(activity, android.R.style.Theme_Dialog)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(layoutRes)
    dialog.window?.setLayout(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    )
    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    dialog.setCanceledOnTouchOutside(true)
    dialog.show()
    return dialog
}

/**
 * Both buttons only close the dialog and pass nothing back to the caller; setCancelable(false)
 * means back cannot close it.
 */
fun Activity.showAlertDialog(text: String) {
    val dialogBuilder = AlertDialog.Builder(this)

    dialogBuilder.apply {
        setMessage(text)
        setCancelable(false)
        setPositiveButton(appContext.getString(R.string.ok)) { _, _ -> }
        setNegativeButton(appContext.getString(R.string.cancel)) { _, _ -> }
    }

    val alertDialog = dialogBuilder.create()
    alertDialog.show()
}
