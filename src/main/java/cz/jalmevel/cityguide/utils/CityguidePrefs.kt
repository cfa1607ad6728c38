package cz.jalmevel.cityguide.utils

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.core.content.edit
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cz.jalmevel.cityguide.model.MplaCard
import cz.jalmevel.cityguide.preparator.SMSRegistrationUser
import cz.jalmevel.et_kutils.appContext
import java.util.Date
import java.util.TreeMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's own stored state: tutorial, favourites, opened items, sent surveys, the user's
 * dashboard order, when geofence notifications were shown, when each section's new items were last counted
 * the events screen's saved filters, and the parking payments' (MPLA) licence plate and paired card.
 */
object CityguidePrefs {
    private const val TUTORIAL_SHOWN = "TUTORIAL_SHOWN"
    private const val USE_BW_STYLE = "USE_BW_STYLE"
    private const val FAVORITE_ITEMS = "FAVORITE_ITEMS"
    private const val OPENED_ITEMS = "OPENED_ITEMS"
    private const val SENT_SURVEYS = "SENT_SURVEYS"
    private const val SURVEY_ANSWERS = "SURVEY_ANSWERS"
    private const val DASHBOARD_MAP = "DASHBOARD_MAP"
    private const val ITEM_COUNT_SHOW_DATE = "ITEM_COUNT_SHOW_DATE"
    private const val NOTIFICATION_SHOWN = "NOTIFICATION_SHOWN"
    private const val NEW_EVENTS_FILTER = "NEW_EVENTS_FILTER"
    private const val PIN = "PIN"
    private const val LAST_AUTHORIZATION = "LAST_AUTHORIZATION"
    private const val MPLA_RZ = "MPLA_RZ"
    private const val MPLA_CARD_PAN = "MPLA_CARD_PAN"
    private const val MPLA_HANDLE_ID = "MPLA_HANDLE_ID"
    private const val FIREBASE_AUTH_TOKEN = "FIREBASE_AUTH_TOKEN"
    private const val INSTANCE_ID_TOKEN = "INSTANCE_ID_TOKEN"

    private val prefs: SharedPreferences get() = appContext.getSharedPreferences("cityguide_prefs", Context.MODE_PRIVATE)

    var tutorialShown: Boolean
        get() = prefs.getBoolean(TUTORIAL_SHOWN, false)
        set(value) = prefs.edit { putBoolean(TUTORIAL_SHOWN, value) }

    /** The SHA-1 of the app lock's PIN (SetPinDialogFragment); null: no PIN. Callers also use setPin(). */
    @set:JvmName("pinSet")
    var pin: String?
        get() = prefs.getString(PIN, null)
        set(value) = prefs.edit { putString(PIN, value) }

    fun setPin(value: String?) {
        pin = value
    }

    /** When the PIN or the biometric prompt last let the user through. Callers also use setLastAuthorization(). */
    @set:JvmName("lastAuthorizationSet")
    var lastAuthorization: Date?
        get() = prefs.getLong(LAST_AUTHORIZATION, 0L).takeIf { it > 0 }?.let { Date(it) }
        set(value) = prefs.edit { putLong(LAST_AUTHORIZATION, value?.time ?: 0L) }

    fun setLastAuthorization(value: Date?) {
        lastAuthorization = value
    }
    /** The push messaging token of this installation (PushNotificationService.setIdToken). */
    fun setInstanceIdToken(token: String) = prefs.edit { putString(INSTANCE_ID_TOKEN, token) }

    // Callers read it both as a property and through getInstanceIdFromToken().
    @get:JvmName("instanceIdFromTokenValue")
    val instanceIdFromToken: String?
        get() = getInstanceIdFromToken()

    /** The id of this installation, the part of its push token ("<id>:<key>") before the colon. */
    fun getInstanceIdFromToken(): String? = prefs.getString(INSTANCE_ID_TOKEN, null)?.substringBefore(':')

    var useBWStyle: Boolean
        get() = prefs.getBoolean(USE_BW_STYLE, false)
        set(value) = prefs.edit { putBoolean(USE_BW_STYLE, value) }

    // Callers read it both as a property and through getFavoriteItems().
    @get:JvmName("favoriteItemsSet")
    val favoriteItems: Set<Long>
        get() = getFavoriteItems()

    fun getFavoriteItems(): Set<Long> = getLongSet(FAVORITE_ITEMS)

    fun addFavoriteItem(guid: Long) = putLongSet(FAVORITE_ITEMS, getFavoriteItems() + guid)

    fun removeFavoriteItem(guid: Long) = putLongSet(FAVORITE_ITEMS, getFavoriteItems() - guid)

    fun isItemOpened(guid: Long?): Boolean = guid != null && getLongSet(OPENED_ITEMS).contains(guid)

    fun addOpenedItem(guid: Long) = putLongSet(OPENED_ITEMS, getLongSet(OPENED_ITEMS) + guid)

    fun isSurveySent(guid: Long): Boolean = getLongSet(SENT_SURVEYS).contains(guid)

    /** The answers given in item [guid]'s survey (SurveyQuestionWidget): question to answer; null when none was given. */
    fun getSurveyForGuid(guid: Long): Map<String, String>? = prefs.getString("${SURVEY_ANSWERS}_$guid", null)
            ?.let { JSONObject(it) }?.let { o -> o.keys().asSequence().associateWith { o.getString(it) } }

    fun addSurvayForGuid(guid: Long, question: String, answer: String) = prefs.edit {
        putString("${SURVEY_ANSWERS}_$guid", JSONObject(getSurveyForGuid(guid).orEmpty() + (question to answer)).toString())
    }

    /** The user's order of the dashboard tiles: section guid to position. */
    fun loadDashboardMap(): Map<Long, Int> =
            prefs.getStringSet(DASHBOARD_MAP, null)?.associate { it.substringBefore(':').toLong() to it.substringAfter(':').toInt() }
                    ?: emptyMap()

    fun saveDashboardMap(map: MutableMap<Long, Int>) =
            prefs.edit { putStringSet(DASHBOARD_MAP, map.map { "${it.key}:${it.value}" }.toSet()) }

    fun getItemCountShowDate(sectionGuid: Long): Date? =
            prefs.getLong("${ITEM_COUNT_SHOW_DATE}_$sectionGuid", 0L).takeIf { it > 0 }?.let { Date(it) }

    fun setItemCountShowDate(sectionGuid: Long) =
            prefs.edit { putLong("${ITEM_COUNT_SHOW_DATE}_$sectionGuid", Date().time) }

    /** When the geofence notification of item [guid] was last shown. */
    fun getNotificationShown(guid: Long): GeonotifTime? =
            prefs.getLong("${NOTIFICATION_SHOWN}_$guid", 0L).takeIf { it > 0 }?.let { GeonotifTime(guid, it) }

    fun addNotificationShown(guid: Long) =
            prefs.edit { putLong("${NOTIFICATION_SHOWN}_$guid", Date().time) }

    // Callers read it both as a property and through getNewEventsFilter().
    @get:JvmName("newEventsFilterMap")
    val newEventsFilter: TreeMap<String, Set<String>>?
        get() = getNewEventsFilter()

    /** The events screen's saved filters: a title to its tag values (lowercase); null when none was saved. */
    fun getNewEventsFilter(): TreeMap<String, Set<String>>? {
        val json = prefs.getString(NEW_EVENTS_FILTER, null) ?: return null
        val o = JSONObject(json)
        return o.keys().asSequence().associateWithTo(TreeMap()) { key ->
            o.getJSONArray(key).let { a -> (0 until a.length()).map { a.getString(it) }.toSet() }
        }
    }

    fun addNewEventsFilter(key: String, values: Set<String>) =
            putNewEventsFilter((getNewEventsFilter() ?: TreeMap()).apply { put(key, values) })

    fun removeNewEventsFilter(key: String) =
            putNewEventsFilter((getNewEventsFilter() ?: TreeMap()).apply { remove(key) })

    private fun putNewEventsFilter(map: Map<String, Set<String>>) =
            prefs.edit { putString(NEW_EVENTS_FILTER, JSONObject(map.mapValues { JSONArray(it.value) }).toString()) }

    /** The licence plate (RZ) the parking prices are asked for. */
    var mplaRz: String?
        get() = prefs.getString(MPLA_RZ, null)
        set(value) = prefs.edit { putString(MPLA_RZ, value) }

    var mplaCard: MplaCard?
        get() = prefs.getString(MPLA_CARD_PAN, null)?.let { MplaCard(it) }
        set(value) = prefs.edit { putString(MPLA_CARD_PAN, value?.pan) }

    /** The handle MPLA gave the card pairing. */
    var mplaHandleId: String?
        get() = prefs.getString(MPLA_HANDLE_ID, null)
        set(value) = prefs.edit { putString(MPLA_HANDLE_ID, value) }

    var firebaseAuthToken: String
        get() = prefs.getString(FIREBASE_AUTH_TOKEN, null) ?: ""
        set(value) = prefs.edit { putString(FIREBASE_AUTH_TOKEN, value) }

    // ---- push notifications and SMS alerts
    /** The push token that the server has registered (PushNotificationWorker), and the id it gave the device. */
    var syncInstanceIdToken: String?
        get() = prefs.getString(SYNC_INSTANCE_ID_TOKEN, null)
        set(value) = prefs.edit { putString(SYNC_INSTANCE_ID_TOKEN, value) }

    var eIdToken: String?
        get() = prefs.getString(E_ID_TOKEN, null)
        set(value) = prefs.edit { putString(E_ID_TOKEN, value) }

    /** The device's name that the push notification server is told. */
    val instanceName: String
        get() = "${Build.MANUFACTURER} ${Build.MODEL}"

    /** The phone registered for SMS alerts, and the code that verified it (null: not verified yet). */
    var userForSMS: SMSRegistrationUser?
        get() = prefs.getString(USER_FOR_SMS, null)?.let { smsUserAdapter.fromJson(it) }
        set(value) = prefs.edit { putString(USER_FOR_SMS, value?.let { smsUserAdapter.toJson(it) }) }

    var SMSCode: String?
        get() = prefs.getString(SMS_CODE, null)
        set(value) = prefs.edit { putString(SMS_CODE, value) }

    private val smsUserAdapter by lazy { Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(SMSRegistrationUser::class.java) }
    private const val SYNC_INSTANCE_ID_TOKEN = "SYNC_INSTANCE_ID_TOKEN"
    private const val E_ID_TOKEN = "E_ID_TOKEN"
    private const val USER_FOR_SMS = "USER_FOR_SMS"
    private const val SMS_CODE = "SMS_CODE"
    // ---- end of push notifications and SMS alerts

    private fun getLongSet(key: String): Set<Long> =
            prefs.getStringSet(key, null)?.mapNotNull { it.toLongOrNull() }?.toSet() ?: emptySet()

    private fun putLongSet(key: String, set: Set<Long>) =
            prefs.edit { putStringSet(key, set.map { it.toString() }.toSet()) }
}
