/*
 * Each check matches the whole string against Android's pattern, not just a part of it.
 */
package cz.jalmevel.et_kutils

import android.util.Patterns

object ValidatorUtil {
    fun isEmailValid(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    fun isPhoneValid(phone: String): Boolean = Patterns.PHONE.matcher(phone).matches()
}
