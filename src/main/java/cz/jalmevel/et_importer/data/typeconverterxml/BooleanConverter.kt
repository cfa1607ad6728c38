/*
 * Maps XML text to Boolean and back for TikXml: null or empty text reads as null and write emits
 * toString. With strict set, a failed read throws; otherwise the error is logged and read yields
 * null.
 */
package cz.jalmevel.et_importer.data.typeconverterxml

import com.tickaroo.tikxml.TypeConverter

import timber.log.Timber

class BooleanConverter(val strict: Boolean = false): TypeConverter<Boolean> {
    override fun write(value: Boolean?): String? {
        return value?.toString()
    }

    override fun read(value: String?): Boolean? {
        return if (!value.isNullOrEmpty()) {
            try {
                // Only "true", in any letter case, yields true; any other non-empty text yields
                // false.
                value.toBoolean()
            } catch (e: NumberFormatException){
                if (strict){
                    val cannotConvert = e.message?.split("input string: ")?.lastOrNull()
                    throw Exception("Neplatný datový typ pro hodnotu: $cannotConvert (nejedná se o Boolean)")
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
