package cz.jalmevel.cityguide

import cz.jalmevel.et_kutils.appContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A debug log per Type, one timestamped line per entry, kept in a file of the app's files directory
 * (LoggerFragment shows and clears them).
 */
object DebugLogManager {

    enum class Type(val filename: String) {
        GEOFENCE("geofence.log")
    }

    private val timeFormat = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())

    private fun file(filename: String) = File(appContext.filesDir, filename)

    @Synchronized
    fun log(type: Type, message: String) {
        file(type.filename).appendText("${timeFormat.format(Date())} $message\n")
    }

    @Synchronized
    fun readLogs(filename: String): List<String> =
        file(filename).takeIf { it.exists() }?.readLines() ?: listOf()

    @Synchronized
    fun clearLog(type: Type) {
        file(type.filename).delete()
    }
}
