package cz.jalmevel.cityguide

import androidx.room.TypeConverter
import com.google.gson.Gson
import cz.jalmevel.cityguide.utils.PaymentInfo
import cz.jalmevel.et_importer.data.type.StringPath
import java.util.Date

/**
 * The database's column converters.
 */
class TypeConvertors {
    @TypeConverter
    fun dateToLong(value: Date?): Long? = value?.time

    @TypeConverter
    fun longToDate(value: Long?): Date? = value?.let { Date(it) }

    @TypeConverter
    fun stringPathToString(value: StringPath?): String? = value?.value

    @TypeConverter
    fun stringToStringPath(value: String?): StringPath? = value?.let { StringPath(it) }

    /** A payment attribute's JSON value; null for none or one that does not parse. */
    fun paymentFromJson(value: String?): PaymentInfo? =
        value?.let { runCatching { Gson().fromJson(it, PaymentInfo::class.java) }.getOrNull() }
}
