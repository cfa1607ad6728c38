/*
 * Validates an email input: a non-blank address that ValidatorUtil rejects gets a localized error
 * message, and blank or valid input gets null.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.ValidatorUtil
import cz.jalmevel.et_kutils.getAppContext

internal object EmailValidator : ((String) -> String?) {
    override operator fun invoke(email: String): String? {
        return if (email.isNotBlank() && !ValidatorUtil.isEmailValid(email)) {
            getAppContext().getString(R.string.invalid_email_kutils)
        } else {
            null
        }
    }
}
