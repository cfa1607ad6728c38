package cz.jalmevel.cityguide.fragment

/** The screen that shows a PIN dialog (PinDialogFragment, SetPinDialogFragment) as its child hears how it ended. */
interface ISecurity {
    fun success()
    fun failed()
}
