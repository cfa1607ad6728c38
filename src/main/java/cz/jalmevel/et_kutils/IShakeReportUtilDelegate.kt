package cz.jalmevel.et_kutils

/**
 * Lets the app send the shake report its own way (see [ShakeReportUtil]).
 */
interface IShakeReportUtilDelegate {
    fun report()
}
