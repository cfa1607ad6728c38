/*
 * Converts XML text to Long and back for TikXml with the same empty, strict and lenient handling
 * as the other number converters. In strict mode every successfully read value is also pushed,
 * newest first, onto a list shared by all instances, and getLastConverted formats that list under
 * a localized heading or returns a localized note when it is empty.
 */
package cz.jalmevel.et_importer.data.typeconverterxml

import com.tickaroo.tikxml.TypeConverter

import cz.jalmevel.et_importer.R
import cz.jalmevel.et_kutils.appContext

import timber.log.Timber

class LongConverter (
    val strict: Boolean = false
): TypeConverter<Long> {

    override fun write(value: Long?): String? {
        return value?.toString()
    }

    override fun read(value: String?): Long? {
        return if (!value.isNullOrEmpty()) {
            try {
                value.toLong()
            } catch (e: NumberFormatException){
                if (strict){
                    val cannotConvert = e.message?.split("input string: ")?.lastOrNull()
                    throw Exception("Neplatný datový typ pro hodnotu: $cannotConvert (nejedná se o Long)")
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
            }.also {
                if (strict) add(it)
            }
        } else {
            null
        }
    }

    companion object {
        private val lastConvertedLongs = mutableListOf<Long>()

        private fun add(guid: Long?) {
            guid ?.let {
                // Removal happens before insertion, so at 11 entries the oldest one at index 10 is
                // dropped and the list never holds more than 11 values.
                if (lastConvertedLongs.size > 10) {
                    lastConvertedLongs.removeAt(10)
                }
                lastConvertedLongs.add(0, it)
            }
        }

        fun getLastConverted(): String {
            return if (lastConvertedLongs.isNotEmpty()) {
                appContext.getString(R.string.last_converted_long_IM) + ":\n" + lastConvertedLongs.joinToString("\n")
            } else {
                appContext.getString(R.string.no_converted_long_IM)
            }
        }
    }
}
