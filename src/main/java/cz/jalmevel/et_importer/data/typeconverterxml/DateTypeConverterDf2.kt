/*
 * Each call builds a new SimpleDateFormat for day.month.year hours:minutes:seconds text in the
 * Europe/Prague zone, and prints that zone to standard output.
 */
package cz.jalmevel.et_importer.data.typeconverterxml

import java.text.SimpleDateFormat
import java.util.TimeZone

internal object DateTypeConverterDf2 : () -> SimpleDateFormat {
    override fun invoke(): SimpleDateFormat {
        return SimpleDateFormat("dd.MM.yyyy HH:mm:ss").apply {
            println("XXXX timezone: ${TimeZone.getTimeZone("Europe/Prague")}")
            timeZone = TimeZone.getTimeZone("Europe/Prague")
        }
    }
}
