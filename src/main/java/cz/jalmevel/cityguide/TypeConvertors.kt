/*
 * Converts Room columns (a Date to epoch milliseconds, a StringPath to its text) and moves the
 * MPLA error, the NIA login and register messages and the payment info to and from JSON. All JSON
 * work goes through one lazily built Moshi instance. Every read goes through one helper that turns
 * null or unreadable text into null instead of throwing.
 */
package cz.jalmevel.cityguide

import androidx.room.TypeConverter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cz.jalmevel.cityguide.model.MplaError
import cz.jalmevel.cityguide.model.NiaLoginReq
import cz.jalmevel.cityguide.model.NiaLoginRes
import cz.jalmevel.cityguide.model.NiaRegisterReq
import cz.jalmevel.cityguide.model.NiaRegisterRes
import cz.jalmevel.cityguide.utils.PaymentInfo
import cz.jalmevel.et_importer.data.type.StringPath
import java.util.Date

/**
 * The database's column converters, and the JSON of the MPLA errors, the NIA messages and the payments (null
 * for a text that is none).
 */
class TypeConvertors {
    /**
     * Built on first use and shared by every JSON method of this instance;
     * KotlinJsonAdapterFactory lets Moshi build Kotlin classes by reflection.
     */
    private val moshi by lazy { Moshi.Builder().add(KotlinJsonAdapterFactory()).build() }

    /**
     * Reified so the adapter matches the caller's target type. A null input gives null, and so do
     * malformed JSON and a type mismatch, because runCatching swallows the exception.
     */
    private inline fun <reified T> fromJson(json: String?): T? =
        json?.let { runCatching { moshi.adapter(T::class.java).fromJson(it) }.getOrNull() }

    fun mplaErrorFromJson(json: String?): MplaError? = fromJson(json)

    fun niaRegisterReqToJson(req: NiaRegisterReq): String? = moshi.adapter(NiaRegisterReq::class.java).toJson(req)

    fun niaRegisterResFromJson(json: String?): NiaRegisterRes? = fromJson(json)

    fun niaLoginReqToJson(req: NiaLoginReq): String? = moshi.adapter(NiaLoginReq::class.java).toJson(req)

    fun niaLoginResFromJson(json: String?): NiaLoginRes? = fromJson(json)

    /** A payment attribute's value (QrCodeFragment). */
    fun paymentFromJson(json: String?): PaymentInfo? = fromJson(json)

    /**
     * A null Date stays a null column rather than becoming 0.
     */
    @TypeConverter
    fun dateToLong(value: Date?): Long? = value?.time

    @TypeConverter
    fun longToDate(value: Long?): Date? = value?.let { Date(it) }

    @TypeConverter
    fun stringPathToString(value: StringPath?): String? = value?.value

    @TypeConverter
    fun stringToStringPath(value: String?): StringPath? = value?.let { StringPath(it) }
}
