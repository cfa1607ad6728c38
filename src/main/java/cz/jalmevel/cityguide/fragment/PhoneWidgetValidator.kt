package cz.jalmevel.cityguide.fragment

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.ValidatorUtil
import cz.jalmevel.et_kutils.getAppContext

/**
 * Validates the ticket phone field: blank is allowed (not required), a non-blank value must be a valid phone number
 * (error message otherwise, null when valid).
 */
internal object PhoneWidgetValidator : (String) -> String? {
    /**
     * Whitespace-only input counts as blank and passes. Only non-blank text reaches the phone
     * check.
     */
    override fun invoke(phone: String): String? =
        if (phone.isNotBlank() && !ValidatorUtil.isPhoneValid(phone)) getAppContext().getString(R.string.invalid_number_kutils)
        else null
}
