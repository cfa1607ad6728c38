package cz.jalmevel.et_importer.data.typeconverterxml

import com.tickaroo.tikxml.TypeConverter

import timber.log.Timber

/**
 * Maps XML text to Int and back for TikXml: null or empty text reads as null and write emits
 * toString. Unparseable text throws in strict mode and otherwise is logged and read as null.
 */
class IntConverter(val strict: Boolean = false): TypeConverter<Int> {
    override fun write(value: Int?): String? {
        return value?.toString()
    }

    override fun read(value: String?): Int? {
        return if (!value.isNullOrEmpty()) {
            try {
                value.toInt()
            } catch (e: NumberFormatException){
                if (strict){
                    // For "12a" toInt reports For input string: "12a", so splitting on "input
                    // string: " leaves the quoted "12a" for the message.
                    val cannotConvert = e.message?.split("input string: ")?.lastOrNull()
                    throw Exception("Neplatný datový typ pro hodnotu: $cannotConvert (nejedná se o Int)")
                } else {
                    Timber.e(e)
                }
                null
            } catch (e: Exception) {
                if (strict) {
                    throw e
                }
                Timber.e(e)
                null
            }
        } else {
            null
        }
    }
}
