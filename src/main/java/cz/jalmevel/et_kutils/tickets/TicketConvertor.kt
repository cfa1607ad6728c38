/*
 * One Moshi instance serves two groups of callers: the draft-list adapter that TicketPrefs uses,
 * and the generic toJson/fromJson helpers that each Room converter pair wraps. Inside JSON, dates
 * are RFC 3339 strings and Uris are plain strings, while a Date in its own Room column is epoch
 * milliseconds. Each pair is symmetric, so what one converter writes its partner reads back.
 * Changing the JSON shape of a stored type changes how rows already in the database decode.
 */
package cz.jalmevel.et_kutils.tickets

import android.net.Uri
import androidx.room.TypeConverter
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.squareup.moshi.Types
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.Date

/**
 * JSON for the drafts kept in TicketPrefs, and the Room type converters of Ticket and Survey2
 * (dates as milliseconds, everything else as JSON). A null input gives null back.
 */
class TicketConvertor {

    /**
     * Moshi does not serialize platform classes such as Uri by reflection. This adapter lets the
     * imagesPath of TicketDraftLocal round-trip as strings.
     */
    internal object UriAdapter {
        @ToJson
        fun toJson(uri: Uri): String = uri.toString()

        @FromJson
        fun fromJson(str: String): Uri = Uri.parse(str)
    }

    /**
     * Moshi consults adapters in the order they are added. The Date and Uri adapters therefore win
     * over the reflective Kotlin factory, which has to stay last.
     */
    var moshi: Moshi = Moshi.Builder()
        .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
        .add(UriAdapter)
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * Built once per converter instance. TicketPrefs creates a new TicketConvertor for every draft
     * read and write, so this runs on each of them.
     */
    private val draftsAdapter: JsonAdapter<List<TicketDraftLocal>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, TicketDraftLocal::class.java))

    fun ticketsToJson(tickets: List<TicketDraftLocal>?): String? {
        return tickets?.let { draftsAdapter.toJson(it) }
    }

    /**
     * Moshi's fromJson throws on malformed JSON rather than returning null, so a corrupt stored
     * string fails here.
     */
    fun ticketsFromJson(str: String?): List<TicketDraftLocal>? {
        return str?.let { draftsAdapter.fromJson(it) }
    }

    @TypeConverter
    fun dateToLong(date: Date?): Long? = date?.time

    @TypeConverter
    fun longToDate(time: Long?): Date? = time?.let { Date(it) }

    /**
     * List types are built with Types.newParameterizedType so that Moshi knows the element type.
     * Without it, a list of TicketComment or Question would come back as generic maps.
     */
    @TypeConverter
    fun stringsToJson(list: List<String>?): String? = list?.let { toJson(it, Types.newParameterizedType(List::class.java, String::class.java)) }

    @TypeConverter
    fun stringsFromJson(str: String?): List<String>? = fromJson(str, Types.newParameterizedType(List::class.java, String::class.java))

    @TypeConverter
    fun categoryToJson(category: TicketCategory?): String? = category?.let { toJson(it, TicketCategory::class.java) }

    @TypeConverter
    fun categoryFromJson(str: String?): TicketCategory? = fromJson(str, TicketCategory::class.java)

    @TypeConverter
    fun userToJson(user: TicketProfiUser?): String? = user?.let { toJson(it, TicketProfiUser::class.java) }

    @TypeConverter
    fun userFromJson(str: String?): TicketProfiUser? = fromJson(str, TicketProfiUser::class.java)

    @TypeConverter
    fun commentsToJson(list: List<TicketComment>?): String? = list?.let { toJson(it, Types.newParameterizedType(List::class.java, TicketComment::class.java)) }

    @TypeConverter
    fun commentsFromJson(str: String?): List<TicketComment>? = fromJson(str, Types.newParameterizedType(List::class.java, TicketComment::class.java))

    @TypeConverter
    fun questionsToJson(list: List<Question>?): String? = list?.let { toJson(it, Types.newParameterizedType(List::class.java, Question::class.java)) }

    @TypeConverter
    fun questionsFromJson(str: String?): List<Question>? = fromJson(str, Types.newParameterizedType(List::class.java, Question::class.java))

    @TypeConverter
    fun dateRangeToJson(range: Survey2.DateRange?): String? = range?.let { toJson(it, Survey2.DateRange::class.java) }

    @TypeConverter
    fun dateRangeFromJson(str: String?): Survey2.DateRange? = fromJson(str, Survey2.DateRange::class.java)

    /**
     * Fetches the adapter on every call. Moshi caches adapters per type, so repeated conversions
     * do not build them again.
     */
    private fun <T> toJson(value: T, type: java.lang.reflect.Type): String = moshi.adapter<T>(type).toJson(value)

    /**
     * The caller's T must match type. Otherwise the unchecked result fails with a
     * ClassCastException where it is used.
     */
    private fun <T> fromJson(str: String?, type: java.lang.reflect.Type): T? = str?.let { moshi.adapter<T>(type).fromJson(it) }
}
