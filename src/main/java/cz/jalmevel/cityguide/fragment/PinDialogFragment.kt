/*
 * A blocking PIN check dialog that also offers biometric sign-in. showDialog adds at most one
 * instance under the tag "pin_dialog". When the dialog is shown, prepare attaches the text watcher
 * and the button handlers, then opens the biometric prompt. Each edit runs afterTextChanged, then
 * refresh, then renderButton. These enable OK only when the SHA-1 of the typed text matches
 * CityguidePrefs.pin. Both a matching PIN and a biometric success end in
 * successfullAuthentication. That records the time, tells an ISecurity parent fragment and closes
 * the dialog.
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
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.BiometricAuthListener
import cz.jalmevel.cityguide.utils.BiometricUtil
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.sha1

import java.util.Date

class PinDialogFragment : DialogFragment(),  TextWatcher, BiometricAuthListener
{

    companion object {
        fun showDialog(
            childFragmentManager: FragmentManager
        ) {
            val ft = childFragmentManager.beginTransaction()
            // If a fragment with this tag already exists, the method returns without calling show,
            // so two PIN dialogs are never stacked. The begun transaction is left uncommitted.
            val prev = childFragmentManager.findFragmentByTag("pin_dialog")
            if (prev != null) {
                return
            }
            val newFragment = PinDialogFragment()
            newFragment.show(ft, "pin_dialog")
        }
    }

    lateinit var rootView: View

    var title: String = "Ověření";
    open val layoutId = R.layout.fragment_pin;

    override fun afterTextChanged(s: Editable?) {
        // The error shows only for 1 to 3 characters. An empty field and any length of 4 or more
        // clear it, so a fresh, untouched field shows no error.
        if (rootView.findViewById<TextInputEditText>(R.id.pinTextInputEditText)?.text?.length!!< 4 &&
            rootView.findViewById<TextInputEditText>(R.id.pinTextInputEditText)?.text?.length!! > 0) {
            rootView.findViewById<TextInputLayout>(R.id.pinTextInputLayout).error = "4-8 číslic"
        } else {
            rootView.findViewById<TextInputLayout>(R.id.pinTextInputLayout).error = ""
        }
        refresh()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun onBiometricAuthenticationSuccess(result: BiometricPrompt.AuthenticationResult) {
        successfullAuthentication()
    }

    // Biometric errors are ignored. The dialog stays open so the user can type the PIN or tap the
    // system auth button again.
    override fun onBiometricAuthenticationError(errorCode: Int, errorMessage: String) {
    }

    open fun refresh() {
        renderButton()
    }

    open fun renderButton() {
        val button = rootView.findViewById<AppCompatButton>(R.id.okButton)
        // Both a length of at least 4 and a hash match are needed. For example, "123" leaves OK
        // disabled whatever the stored hash.
        button.isEnabled = rootView.findViewById<TextInputEditText>(R.id.pinTextInputEditText) != null &&
            rootView.findViewById<TextInputEditText>(R.id.pinTextInputEditText).text?.length!!> 3 &&
            CityguidePrefs.pin == rootView.findViewById<TextInputEditText>(R.id.pinTextInputEditText).text.toString().sha1()
        // A disabled button is drawn at 25% opacity.
        if(button.isEnabled) button.alpha = 1F else button.alpha = 0.25F
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireActivity().layoutInflater
        // rootView is set here. The watcher, renderButton and prepare all read it, so none of them
        // may run before onCreateDialog.
        rootView = inflater.inflate(layoutId, null)

        val dialog = AlertDialog.Builder(requireActivity(), R.style.MyFullscreenDialogTheme)
            .setTitle(title)
            .setView(rootView)
            .setCancelable(false)
            .create()
            .apply {
                // Swallow the back key so the dialog can only be left via its buttons
                setOnKeyListener(object : DialogInterface.OnKeyListener {
                    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                        // Returning true consumes only the back key. Every other key is passed on
                        // to normal handling.
                        return keyCode == KeyEvent.KEYCODE_BACK
                    }
                })
                setOnShowListener {
                    // prepare runs on each show, once the views are attached.
                    prepare()
                }
                show()
            }

        return dialog
    }

    open fun prepare()
    {
        setCancelable(false)
        // Removing the watcher before adding it keeps repeated prepare calls from registering it
        // twice.
        rootView.findViewById<TextInputEditText>(R.id.pinTextInputEditText).removeTextChangedListener(this)
        rootView.findViewById<TextInputEditText>(R.id.pinTextInputEditText).addTextChangedListener(this)

        rootView.findViewById<AppCompatButton>(R.id.okButton).setOnClickListener {
            // The hash is checked again on click, so a wrong PIN does nothing here.
            if (CityguidePrefs.pin == rootView.findViewById<TextInputEditText>(R.id.pinTextInputEditText).text.toString().sha1())  {
                successfullAuthentication()
            }
        }

        rootView.findViewById<AppCompatButton>(R.id.cancelButton).setOnClickListener {
            // Cancelling closes the dialog and then passes a back press to the host activity,
            // which must be a MainActivity.
            dialog?.dismiss()
            (activity as MainActivity).onBackPressed()
        }

        rootView.findViewById<AppCompatButton>(R.id.systemAuthButton).visibility = View.VISIBLE
        rootView.findViewById<AppCompatButton>(R.id.systemAuthButton).setOnClickListener {
            BiometricUtil.showBiometricPrompt(
                fragment = this, listener = this, cryptoObject = null)
        }
        refresh()

            // The biometric prompt opens by itself every time the dialog is shown, without waiting
            // for a tap.
            BiometricUtil.showBiometricPrompt(
                fragment = this, listener = this, cryptoObject = null)

    }

    open fun successfullAuthentication()
    {
        // The time of this successful check is stored before the parent is notified.
        CityguidePrefs.lastAuthorization = Date()
        (parentFragment as? ISecurity)?.success()

        dialog?.dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        (context as? Activity)?.let { DisplayUtils.hideSoftKeyboard(it) }
        super.onDismiss(dialog)
    }
}
