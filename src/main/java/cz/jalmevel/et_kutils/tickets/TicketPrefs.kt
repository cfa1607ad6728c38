/*
 * Stores the ticket list filters and the unsent drafts in one private SharedPreferences file.
 * Plain properties serve one-off reads and writes, and the LiveData getters wrap the same keys for
 * observers. All drafts are one JSON string under INCOMPLETE_TICKETS, so every change reads the
 * whole list, edits it and writes it back. Each checked filter is a string set under
 * CHECKED_FILTER plus the type, so categories and states never share a set.
 */
package cz.jalmevel.et_kutils.tickets

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import cz.jalmevel.et_kutils.SharedPreferenceBooleanLiveData
import cz.jalmevel.et_kutils.SharedPreferenceCalendarLiveData
import cz.jalmevel.et_kutils.SharedPreferenceLiveData
import cz.jalmevel.et_kutils.appContext
import java.util.Calendar

/**
 * The ticket list filters (date range, checked categories and states, only my tickets) and the
 * drafts not sent yet.
 */
object TicketPrefs {
    const val INCOMPLETE_TICKETS = "INCOMPLETE_TICKETS"
    private const val DATE_FILTER = "DATE_FILTER"
    private const val CALENDAR_FROM = "CALENDAR_FROM"
    private const val CALENDAR_TO = "CALENDAR_TO"
    private const val ONLY_MY_TICKETS = "ONLY_MY_TICKETS"
    private const val CHECKED_FILTER = "CHECKED_FILTER"

    /**
     * Read from appContext on each access. The platform returns the same instance for the same
     * name, so an edit made through any access is seen by all of them.
     */
    val prefs: SharedPreferences get() = appContext.getSharedPreferences("TicketPrefs", Context.MODE_PRIVATE)

    var dateFilter: Boolean
        get() = prefs.getBoolean(DATE_FILTER, false)
        set(value) = prefs.edit { putBoolean(DATE_FILTER, value) }

    /**
     * Kept as epoch milliseconds, the way SharedPreferenceCalendarLiveData reads them; null removes
     * the bound.
     */
    var calendarFrom: Calendar?
        get() = getCalendar(CALENDAR_FROM)
        set(value) = setCalendar(CALENDAR_FROM, value)

    var calendarTo: Calendar?
        get() = getCalendar(CALENDAR_TO)
        set(value) = setCalendar(CALENDAR_TO, value)

    /**
     * The assignee id the list is limited to; null for all tickets.
     */
    var onlyMyTickets: String?
        get() = prefs.getString(ONLY_MY_TICKETS, null)
        set(value) = prefs.edit { putString(ONLY_MY_TICKETS, value) }

    /**
     * Null when no draft was ever stored; an empty list once all drafts have been deleted.
     */
    val inCompleteTickets: List<TicketDraftLocal>?
        get() = TicketConvertor().ticketsFromJson(prefs.getString(INCOMPLETE_TICKETS, null))

    /**
     * Overwrites the whole stored list, so the caller passes every draft to keep, not only a new
     * one.
     */
    fun setInCompleteDefects(tickets: List<TicketDraftLocal>) {
        prefs.edit { putString(INCOMPLETE_TICKETS, TicketConvertor().ticketsToJson(tickets)) }
    }

    /**
     * Drops every draft with that id. An unknown id writes the same list back, and a missing list
     * is stored as an empty one.
     */
    fun deleteInCompleteTicketById(id: String) {
        setInCompleteDefects(inCompleteTickets?.filter { it.id != id } ?: emptyList())
    }

    /**
     * type is "CATEGORY" (category ids) or "STATUS" (TicketStatus codes as text).
     */
    fun addCheckedFilter(type: String, keys: List<String>) {
        // The set from getStringSet must not be modified, so plus builds a new one. For example
        // {"1"} + ["2", "1"] gives {"1", "2"}.
        val checked = prefs.getStringSet("${CHECKED_FILTER}_$type", null) ?: emptySet()
        prefs.edit { putStringSet("${CHECKED_FILTER}_$type", checked + keys) }
    }

    fun removeCheckedFilter(type: String, keys: List<String>) {
        // Keys that are not in the set change nothing. The result is written even when empty, so
        // the key stays and reads as an empty set, not null.
        val checked = prefs.getStringSet("${CHECKED_FILTER}_$type", null) ?: emptySet()
        prefs.edit { putStringSet("${CHECKED_FILTER}_$type", checked - keys) }
    }

    fun getCheckedFilterLiveData(type: String): SharedPreferenceLiveData<Set<String>?> {
        // With a null default, observers get null until a set of this type has been stored, not an
        // empty set.
        return object : SharedPreferenceLiveData<Set<String>?>(prefs, "${CHECKED_FILTER}_$type", null) {
            override fun getValueFromPreferences(key: String, defValue: Set<String>?): Set<String>? =
                sharedPrefs.getStringSet(key, defValue)
        }
    }

    fun getDateFilterLiveData(): SharedPreferenceLiveData<Boolean> =
        SharedPreferenceBooleanLiveData(prefs, DATE_FILTER, false)

    fun getCalendarFromLiveData(): SharedPreferenceLiveData<Calendar> =
        SharedPreferenceCalendarLiveData(prefs, CALENDAR_FROM, null)

    fun getCalendarToLiveData(): SharedPreferenceLiveData<Calendar> =
        SharedPreferenceCalendarLiveData(prefs, CALENDAR_TO, null)

    /** "" while the filter is off: the staff filter dialog waits for a value of each of its filters. */
    fun getMyTicketsOnlyLiveData(): SharedPreferenceLiveData<String> {
        return object : SharedPreferenceLiveData<String>(prefs, ONLY_MY_TICKETS, "") {
            override fun getValueFromPreferences(key: String, defValue: String?): String? =
                sharedPrefs.getString(key, defValue)
        }
    }

    /**
     * -1 is the default for a missing key and is read as no bound.
     */
    private fun getCalendar(key: String): Calendar? {
        val time = prefs.getLong(key, -1)
        return if (time == -1L) null else Calendar.getInstance().apply { timeInMillis = time }
    }

    /**
     * Removing the key, rather than storing a marker, keeps the -1 default as the only sign of a
     * missing bound.
     */
    private fun setCalendar(key: String, value: Calendar?) {
        prefs.edit {
            if (value == null) remove(key) else putLong(key, value.timeInMillis)
        }
    }
}
