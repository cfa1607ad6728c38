/*
 * Shows a non-cancelable dialog in which the user enters a PIN twice and only lets them confirm
 * once both entries match. The fragment watches both fields itself, so each edit re-validates
 * them, sets length or mismatch errors and updates the OK button. prepare() runs once the dialog
 * is shown and wires the watcher and the OK click. OK passes the sha1 of the PIN to
 * CityguidePrefs, records the authorization time and calls success() on a parent fragment
 * implementing ISecurity. If the fragment pauses before that, the parent gets failed() instead.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.sha1
import java.util.Date

/**
 * The fragment is the TextWatcher for both PIN fields, so an edit in either one re-checks both of
 * them.
 */
class SetPinDialogFragment : DialogFragment(), TextWatcher {
    lateinit var rootView: View
    var securityDelegate: ISecurity? = null
        private set
    var title = "Nastavení pinu"
    /**
     * Only successfullAuthentication sets this, and onPause reads it to decide whether the parent
     * is told of failure.
     */
    private var authenticated = false

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    /**
     * Reads both fields from rootView and ignores s. When both hold at least 4 characters it only
     * compares them: 1234 and 1235 set the mismatch message on both layouts. Otherwise each field
     * is judged on its own, so pin1 12 with pin2 empty shows the length message on pin1 and clears
     * pin2. Every path ends in refresh(). The !! calls expect both fields to exist in rootView.
     */
    override fun afterTextChanged(s: Editable?) {
        val pin1Length = rootView.findViewById<TextInputEditText>(R.id.pin1TextInputEditText)?.text?.length!!
        if (pin1Length >= 4 && rootView.findViewById<TextInputEditText>(R.id.pin2TextInputEditText)?.text?.length!! >= 4) {
            val pin1 = rootView.findViewById<TextInputEditText>(R.id.pin1TextInputEditText).text.toString()
            val pin2 = rootView.findViewById<TextInputEditText>(R.id.pin2TextInputEditText).text.toString()
            if (pin1 == pin2) {
                rootView.findViewById<TextInputLayout>(R.id.pin1TextInputLayout).error = ""
                rootView.findViewById<TextInputLayout>(R.id.pin2TextInputLayout).error = ""
                refresh()
                return
            }
            rootView.findViewById<TextInputLayout>(R.id.pin1TextInputLayout).error = "pin se neshoduje"
            rootView.findViewById<TextInputLayout>(R.id.pin2TextInputLayout).error = "pin se neshoduje"
            refresh()
            return
        }

        // An empty field has its error cleared instead of getting the length message, so a field
        // the user has not typed in stays quiet.
        if (rootView.findViewById<TextInputEditText>(R.id.pin1TextInputEditText)?.text?.length!! < 4) {
            if (rootView.findViewById<TextInputEditText>(R.id.pin1TextInputEditText)?.text?.length!! > 0) {
                rootView.findViewById<TextInputLayout>(R.id.pin1TextInputLayout).error = "4-8 číslic"
            } else {
                rootView.findViewById<TextInputLayout>(R.id.pin1TextInputLayout).error = ""
            }
        } else {
            rootView.findViewById<TextInputLayout>(R.id.pin1TextInputLayout).error = ""
        }

        if (rootView.findViewById<TextInputEditText>(R.id.pin2TextInputEditText)?.text?.length!! < 4) {
            if (rootView.findViewById<TextInputEditText>(R.id.pin2TextInputEditText)?.text?.length!! > 0) {
                rootView.findViewById<TextInputLayout>(R.id.pin2TextInputLayout).error = "4-8 číslic"
            } else {
                rootView.findViewById<TextInputLayout>(R.id.pin2TextInputLayout).error = ""
            }
        } else {
            rootView.findViewById<TextInputLayout>(R.id.pin2TextInputLayout).error = ""
        }

        refresh()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireActivity().layoutInflater
        // rootView is assigned here, and every later findViewById lookup in this class depends on
        // it.
        rootView = inflater.inflate(layoutId, null)
        val dialog = AlertDialog.Builder(requireActivity(), R.style.MyFullscreenDialogTheme)
            .setTitle(title)
            .setView(rootView)
            .setCancelable(false)
            .create()
        // Swallow the back key so the dialog can't be left without setting a PIN
        dialog.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        // The watcher and button wiring wait until the dialog is actually shown.
        dialog.setOnShowListener { prepare() }
        dialog.show()
        return dialog
    }

    val layoutId: Int
        get() = R.layout.fragment_set_pin

    fun prepare() {
        this.isCancelable = false
        // Removing the watcher before adding it keeps a repeated prepare() from registering it
        // twice on the same field.
        rootView.findViewById<TextInputEditText>(R.id.pin1TextInputEditText).removeTextChangedListener(this)
        rootView.findViewById<TextInputEditText>(R.id.pin1TextInputEditText).addTextChangedListener(this)
        rootView.findViewById<TextInputEditText>(R.id.pin2TextInputEditText).removeTextChangedListener(this)
        rootView.findViewById<TextInputEditText>(R.id.pin2TextInputEditText).addTextChangedListener(this)
        rootView.findViewById<AppCompatButton>(R.id.okButton).setOnClickListener {
            // Only pin1 is read, which works because renderButton enables OK only when pin1 and
            // pin2 are identical.
            val text = rootView.findViewById<TextInputEditText>(R.id.pin1TextInputEditText).text.toString()
            CityguidePrefs.setPin(text.sha1())
            successfullAuthentication()
        }
        rootView.findViewById<AppCompatButton>(R.id.fingerprintButton).setOnClickListener { }
        rootView.findViewById<AppCompatButton>(R.id.gestigureButton).setOnClickListener { }
        refresh()
    }

    fun refresh() {
        renderButton()
    }

    fun renderButton() {
        val okButton = rootView.findViewById<AppCompatButton>(R.id.okButton)
        val pinEditText1 = rootView.findViewById<TextInputEditText>(R.id.pin1TextInputEditText)
        val pinEditText2 = rootView.findViewById<TextInputEditText>(R.id.pin2TextInputEditText)
        var enabled = false
        if (pinEditText1 != null && pinEditText2 != null) {
            // Both fields must be longer than 3 characters and hold the same text. For example,
            // 1234 and 1234 enable OK, while 123 and 123 do not.
            enabled =
                (pinEditText1.text?.length!! > 3 && pinEditText2.text?.length!! > 3) &&
                rootView.findViewById<TextInputEditText>(R.id.pin1TextInputEditText).text.toString() == rootView.findViewById<TextInputEditText>(
                    R.id.pin2TextInputEditText
                ).text.toString()
        }
        okButton.isEnabled = enabled
        // A disabled button is also dimmed to 25% opacity.
        if (rootView.findViewById<AppCompatButton>(R.id.okButton).isEnabled) {
            rootView.findViewById<AppCompatButton>(R.id.okButton).alpha = 1f
        } else {
            rootView.findViewById<AppCompatButton>(R.id.okButton).alpha = 0.25f
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        DisplayUtils.hideSoftKeyboard(context as Activity)
        super.onDismiss(dialog)
    }

    override fun onPause() {
        DisplayUtils.hideSoftKeyboard(context as Activity)
        super.onPause()
        // Any pause before OK has succeeded, such as leaving the app, calls failed() on a parent
        // that implements ISecurity.
        val security = parentFragment as? ISecurity
        if (!authenticated) security?.failed()
    }

    fun successfullAuthentication() {
        // The flag is set before dismissing, so the onPause that follows removal does not report
        // failure.
        CityguidePrefs.setLastAuthorization(Date())
        authenticated = true
        val security = parentFragment as? ISecurity
        security?.success()
        val dialog = dialog
        dialog?.dismiss()
    }

    companion object {
        fun showDialog(childFragmentManager: FragmentManager) {
            val ft = childFragmentManager.beginTransaction()
            // If a fragment with this tag already exists in the manager, nothing is shown, which
            // prevents a second dialog.
            val prev = childFragmentManager.findFragmentByTag("set_pin_dialog")
            if (prev != null) {
                return
            }
            val newFragment = SetPinDialogFragment()
            newFragment.show(ft, "set_pin_dialog")
        }
    }
}
