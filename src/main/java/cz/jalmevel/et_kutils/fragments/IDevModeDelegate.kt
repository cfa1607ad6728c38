package cz.jalmevel.et_kutils.fragments

/**
 * What the app does when [DevDialogFragment] saves the developer settings or switches dev mode.
 */
interface IDevModeDelegate {
    fun devModeSaved()
    fun devModeChanged(devMode: Boolean)
}
