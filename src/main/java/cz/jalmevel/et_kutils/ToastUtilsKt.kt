/*
 * Shows short toasts; a Fragment that has no context falls back to appContext.
 */
package cz.jalmevel.et_kutils

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment

fun Context.toast(msg: CharSequence) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

fun Fragment.toast(msg: CharSequence) {
    (context ?: appContext).toast(msg)
}
