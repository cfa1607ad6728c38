package cz.jalmevel.et_kutils

import java.text.NumberFormat
import java.util.Locale

/**
 * Date patterns (for [toString] and [toDate]) and number formatting in Czech.
 */
object FormatterUtils {
    const val FMT_HH_MM = "HH:mm"
    const val FMT_DD_MM_YYYY = "dd.MM.yyyy"
    const val FMT_DD_M_YYYY = "dd.M.yyyy"
    const val FMT_D_M_YYYY_HH_MM = "d.M.yyyy HH:mm"
    const val FMT_D_M_YYYY_HH_MM_SS = "d.M.yyyy HH:mm:ss"
    const val FMT_DD_MM_YYYY_HH_MM_SS = "dd.MM.yyyy HH:mm:ss"
    const val FMT_EEEE_D_M_YYYY = "EEEE d.M.yyyy"

    val locale: Locale = Locale("cs", "CZ")

    /**
     * An amount in crowns, e.g. "1 250 Kč" or "99,50 Kč"; empty when there is no amount.
     */
    fun amountToString(amount: Number?): CharSequence {
        if (amount == null) return ""
        val format = NumberFormat.getNumberInstance(locale).apply {
            minimumFractionDigits = 0
            maximumFractionDigits = 2
        }
        return "${format.format(amount)} Kč"
    }
}
