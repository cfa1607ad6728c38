package cz.jalmevel.et_importer.data.typeconverterxml

import com.tickaroo.tikxml.TypeConverter

import java.text.ParseException
import java.util.Date

import timber.log.Timber

/**
 * Dates as "dd.MM.yyyy HH:mm:ss" in Prague time. Null or empty text reads as null. Bad text is
 * logged and read as null, unless strict, which throws.
 */
class DateTypeConverter(val strict: Boolean = false) : TypeConverter<Date> {

    private val df2 by lazy(DateTypeConverterDf2)

    override fun write(value: Date?): String? {
        return value?.let { df2.format(it) }
    }

    override fun read(value: String?): Date? {
        return if (!value.isNullOrEmpty()) {
            try {
                df2.parse(value)
            } catch (e: ParseException) {
                if (strict) {
                    throw Exception("Neplatný datový typ pro hodnotu: $value (nejedná se o Date)")
                } else {
                    Timber.e(e)
                }
                null
            }
        } else {
            null
        }
    }
}
