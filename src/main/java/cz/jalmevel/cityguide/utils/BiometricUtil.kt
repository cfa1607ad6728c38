/*
 * Shows the system biometric prompt for a fragment and passes its success or error on to a
 * BiometricAuthListener. The prompt is shown only when a weak-class biometric can authenticate.
 */
package cz.jalmevel.cityguide.utils

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import cz.jalmevel.cityguide.R

/** What the system's biometric prompt reports (PinDialogFragment). */
interface BiometricAuthListener {
    fun onBiometricAuthenticationSuccess(result: BiometricPrompt.AuthenticationResult)
    fun onBiometricAuthenticationError(errorCode: Int, errorMessage: String)
}

object BiometricUtil {

    /** The system's fingerprint or face prompt; nothing on a device that has none enrolled (the PIN stays the way). */
    fun showBiometricPrompt(fragment: Fragment, listener: BiometricAuthListener, cryptoObject: BiometricPrompt.CryptoObject?) {
        val context = fragment.requireContext()
        // On any other status the method returns silently, and the listener is never called.
        if (BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) != BiometricManager.BIOMETRIC_SUCCESS) return
        // The callbacks run on the main executor. A rejected attempt (onAuthenticationFailed) is
        // not passed on.
        val prompt = BiometricPrompt(fragment, ContextCompat.getMainExecutor(context), object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) =
                listener.onBiometricAuthenticationSuccess(result)

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) =
                listener.onBiometricAuthenticationError(errorCode, errString.toString())
        })
        // Tapping the negative button reports through onAuthenticationError with
        // ERROR_NEGATIVE_BUTTON.
        val info = BiometricPrompt.PromptInfo.Builder()
            .setTitle(context.getString(R.string.system_auth))
            .setNegativeButtonText(context.getString(R.string.cancel))
            .build()
        // When a CryptoObject is given, the success result carries it back to the listener.
        if (cryptoObject != null) prompt.authenticate(info, cryptoObject) else prompt.authenticate(info)
    }
}
