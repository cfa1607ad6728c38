/*
 * Maps XML text to Float and back for TikXml: null or empty text reads as null and write emits
 * toString. Malformed text makes read throw in strict mode, naming the rejected value; otherwise
 * the error is logged with Timber and read returns null.
 */
package cz.jalmevel.et_importer.data.typeconverterxml

import com.tickaroo.tikxml.TypeConverter

import timber.log.Timber

class FloatConverter(val strict: Boolean = false): TypeConverter<Float> {
    override fun write(value: Float?): String? {
        return value?.toString()
    }

    override fun read(value: String?): Float? {
        return if (!value.isNullOrEmpty()) {
            try {
                value.toFloat()
            } catch (e: NumberFormatException){
                if (strict){
                    val cannotConvert = e.message?.split("input string: ")?.lastOrNull()
                    throw Exception("Neplatný datový typ pro hodnotu: $cannotConvert (nejedná se o Float)")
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
