package cz.jalmevel.cityguide.fragment

/** The screen that showed the MPLA card pairing (MplaCardPickerDialogFragment): a card was paired under [handleId]. */
interface MplaCardPickerDialogFragmentDelegate {
    fun cardCreated(handleId: String)
}
