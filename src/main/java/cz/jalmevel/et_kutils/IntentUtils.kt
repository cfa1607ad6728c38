package cz.jalmevel.et_kutils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.CalendarContract
import android.text.Html
import android.util.Log
import android.widget.Toast
import cz.jalmevel.et_kutils.pdf.PdfDetailApi21Activity
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

/**
 * Generators of common [Intent].
 *
 * Used to show navigation to target point, execute call, send SMS, email or view web page.
 */
class IntentUtils {
    companion object {

        /**
         * Generates [Intent] to call specific number.
         *
         * @param phoneNumber a telephone number.
         * @return the call [Intent].
         */
        @JvmStatic
        fun callPhoneNumber(phoneNumber: String): Intent {
            val callIntent = Intent(Intent.ACTION_DIAL)
            // Trimming drops spaces and control characters at the ends, and encoding keeps '+',
            // spaces and '#' intact in the URI, e.g. " +420 123 " becomes "tel:%2B420%20123".
            callIntent.data = Uri.parse("tel:${Uri.encode(phoneNumber.trim { it <= ' ' })}")
            // Required when the intent is started from a non-Activity context such as the
            // application context.
            callIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return callIntent
        }

        /**
         * Generates [Intent] to open specific web page in browser.
         *
         * @param url a web address.
         * @param prefixHttpIfMissing not used; a non-empty `url` that does not start with "http://" or "https://" always gets "http://" added.
         * @return an [Intent] for browser.
         */
        @JvmStatic
        fun browseURL(url: String, prefixHttpIfMissing: Boolean = false): Intent {
            var targetUrl = url
            if (url.isNotEmpty()) {
                if (!url.lowercase().startsWith("http://")) {
                    if (!url.lowercase().startsWith("https://")) {
                        targetUrl = "http://$url"
                    }
                }
            }
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(targetUrl)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return intent
        }

        /**
         * Generates [Intent] to open navigation for map application. Coordinates are given by a text.
         *
         * @param source the coordinates in format "LAT,LNG" (LAT = latitude, LNG = longitude). Example: "60.32354,14.12345".
         * @param placename a name of the target destination.
         * @param delimiter a separator between latitude and longitude
         */
        fun navigateFromHeretoB(source: String?, placename: String = appContext.getString(R.string.target_kutils), delimiter: Char = ','): Intent? {
            if (source != null) {
                try {
                    // Fewer than two parts throws IndexOutOfBoundsException and a non-number
                    // throws NumberFormatException; both are logged and null is returned. Extra
                    // parts are ignored: "1,2,3" uses 1 and 2.
                    val latlng = source.split(delimiter)
                    return navigateFromHeretoB(latlng[0].toDouble(), latlng[1].toDouble(), placename)
                } catch (e: Exception) {
                    Log.e("NavigateIntent", e.toString())
                }
            }
            return null
        }

        /**
         * Show route from current location to destination on device map application.
         *
         * @param context the application or activity used to start the map application.
         * @param dstLatitude latitude of destination.
         * @param dstLongitude longitude of destination.
         * @param dstDescription a name of a destination.
         */
        @JvmStatic
        fun navigateFromHeretoB(context: Context, dstLatitude: Double, dstLongitude: Double, dstDescription: String) {
            try {
                // Locale.ENGLISH forces a dot as decimal separator, so "lat,lng" stays parseable
                // under locales with a decimal comma; %f gives six decimals, e.g. 50.0875 becomes
                // "50.087500". The description is appended in parentheses without encoding.
                val uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)", dstLatitude, dstLongitude, dstDescription)
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
                context.startActivity(intent)
            } catch (t: java.lang.Exception) {
                // Coordinates use Double.toString here, e.g. "50.0875", and only the description
                // is percent-encoded.
                val uri = Uri.parse("geo:$dstLatitude,$dstLongitude?q=${Uri.encode(dstDescription)}")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.setPackage("com.google.android.apps.maps")
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                try {
                    context.startActivity(intent)
                } catch (ex: ActivityNotFoundException) {
                    try {
                        // No package or class is set, so any browser or map app may handle this
                        // last attempt.
                        val uriGo = Uri.parse("http://maps.google.com/maps?daddr=$dstLatitude,$dstLongitude")
                        val unrestrictedIntent = Intent(Intent.ACTION_VIEW, uriGo)
                        unrestrictedIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(unrestrictedIntent)
                    } catch (innerEx: ActivityNotFoundException) {
                        Toast.makeText(context, appContext.getString(R.string.google_maps_require_kutils), Toast.LENGTH_LONG).show()
                    }
                }
            }
        }

        /**
         * Generates [Intent] to show route from current location to destination in Google Maps.
         *
         * @param dstLatitude latitude of destination.
         * @param dstLongitude longitude of destination.
         * @param dstDescription a name of a destination.
         */
        @JvmStatic
        fun navigateFromHeretoB(dstLatitude: Double, dstLongitude: Double, dstDescription: String): Intent {
            // Same URI as the Context overload, but nothing is started; the caller must handle
            // ActivityNotFoundException, e.g. through startSafe.
            val uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)", dstLatitude, dstLongitude, dstDescription)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
            return intent
        }

        /**
         * Generates [Intent] for choose PDF file from device.
         * @return the PDF file selector [Intent].
         */
        fun selectPdf(): Intent =
                Intent().apply {
                    this.type = "application/pdf"
                    this.action = Intent.ACTION_GET_CONTENT
                    // Assigning flags replaces all existing flags rather than adding to them.
                    this.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                }

        /**
         * Generates [Intent] for choose any file from device.
         * @return the any file selector [Intent].
         */
        fun selectFile(): Intent =
                Intent().apply {
                    this.type = "*/*"
                    this.action = Intent.ACTION_GET_CONTENT
                    this.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                }

        /**
         * Generates [Intent] for choose GPX file from device.
         * @return the GPX file selector [Intent].
         */
        fun selectGpx(): Intent =
                Intent().apply {
                    this.type = "application/gpx+xml"
                    this.action = Intent.ACTION_GET_CONTENT
                    this.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                }

        /**
         * Generates [Intent] for send email to a person.
         *
         * @param recipient to who is email send. Add "mailto:" prefix before email to post it to [Intent.setData].
         * @param suject an subject of an email.
         * @param body a text of an email.
         */
        fun sendEmail(recipient: String?, suject: String? = null, body: String? = null): Intent {
            // fromParts encodes the recipient; a null recipient gives a bare "mailto:". SENDTO
            // with mailto limits handlers to email apps.
            val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", recipient ?: "", null))
            // Subject and body extras are omitted when null or empty.
            if (!suject.isNullOrEmpty()) emailIntent.putExtra(Intent.EXTRA_SUBJECT, suject)
            if (!body.isNullOrEmpty()) emailIntent.putExtra(Intent.EXTRA_TEXT, body)
            emailIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return emailIntent
        }


        /**
         * Generates [Intent] for send SMS to a number.
         *
         * @param message the text of a SMS.
         * @param number recipient of a SMS. Can be a telephone number or a name of contact.
         */
        fun sendSms(message: String, number: String): Intent {
            // Unlike most builders here, no NEW_TASK flag is set, so start it from an Activity
            // context.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("sms:")
            intent.putExtra("sms_body", message)
            intent.putExtra("address", number)
            return intent
        }


        /**
         * Wrap any [Intent] to Chooser [Intent].
         *
         * @param label is a label of the chooser.
         * @param intent is an [Intent] what will be wrapped to Chooser [Intent].
         */
        @JvmStatic
        fun createChooser(label: String, intent: Intent): Intent {
            return Intent.createChooser(intent, label)
        }


        /**
         * Start a activity by [Intent]. If undelaying code catch [ActivityNotFoundException] shows a [Toast].
         *
         * @param context a context of application.
         * @param intent an intent what will be started.
         */
        @JvmStatic
        fun startSafe(context: Context, intent: Intent?) {
            // A null intent is a no-op, so results of the nullable builders can be passed straight
            // in.
            if (intent == null) return
            try {
                context.startActivity(intent)
            } catch (ex: ActivityNotFoundException) {
                try {
                    // Retries as a plain VIEW of the same data; component, package, type, extras
                    // and flags other than NEW_TASK are dropped.
                    val unrestrictedIntent = Intent(Intent.ACTION_VIEW, intent.data)
                    unrestrictedIntent.addFlags(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(unrestrictedIntent)
                } catch (innerEx: ActivityNotFoundException) {
                    Toast.makeText(context, context.getString(R.string.intent_no_target), Toast.LENGTH_LONG).show()
                }
            }
        }

        /**
         * Show location on a map.
         */
        fun showOnMapOld(lat: Double, lng: Double, title: String): Intent {
            val gmmIntentUri = Uri.parse("geo:$lat,$lng")
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            mapIntent.setPackage("com.google.android.apps.maps")
            return mapIntent
        }

        /**
         * Show location on a map. Coordinates are given by a text.
         *
         * @param source the coordinates in format "LAT,LNG" (LAT = latitude, LNG = longitude). Example: "60.32354,14.12345".
         * @param placename a name of the target destination.
         * @param delimiter a separator between latitude and longitude
         */
        fun showOnMap(source: String?, placename: String ="Cíl", delimiter: Char = ','): Intent? {
            if (source != null) {
                try {
                    val latlng = source.split(delimiter)
                    return showOnMap(latlng[0].toDouble(), latlng[1].toDouble(), placename)
                } catch (e: Exception) {
                    Log.e("ShowMapIntent", e.toString())
                }
            }
            return null
        }

        /**
         * Show location on a map.
         */
        fun showOnMap(lat: Double, lng: Double, title: String): Intent {
            val url = "https://www.google.com/maps/search/?api=1&query=$lat,$lng"

            return browseURL(url)
        }

        /**
         * Open application page on Google Play.
         *
         * @param applicationId of a target application.
         */
        @JvmStatic
        fun openAppStore(applicationId: String): Intent {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("market://details?id=$applicationId")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return intent
        }

        /**
         * Open calendar and add event with specific informations.
         *
         * @param title a title of event, that will be added to a calendar.
         * @param dateStart a date and time in [Date] of start of event.
         * @param dateEnd if null the end date is the same as the start date. A date and time in [Date] of end of event.
         * @param desc a description of event, that will be added to a calendar.
         * @param place a location of an event, that will be added to a calendar.
         *
         * @return A [Intent] for add event in calendar.
         */
        @JvmStatic
        fun addToCalendar(title: String, dateStart: Date, dateEnd: Date?, desc: String, place: String): Intent {
            val end = dateEnd ?: dateStart
            // All-day only when both ends sit exactly at 00:00 or 23:59 in the default time zone;
            // seconds are ignored, so 23:59:30 still counts.
            val allDay = (isStartOrEndOfDay(dateStart) && isStartOrEndOfDay(end))
            val intent = Intent(Intent.ACTION_INSERT)
            intent.data = CalendarContract.Events.CONTENT_URI
            intent.putExtra(CalendarContract.Events.TITLE, title)
            intent.putExtra(CalendarContract.Events.ALLOWED_REMINDERS, "METHOD_DEFAULT")
            intent.putExtra(CalendarContract.Events.HAS_ALARM, true)
            intent.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY)

            if (allDay) {
                // All-day events are passed as UTC midnight. Taking the local date first keeps the
                // day: local 00:00 in UTC+2 is 22:00 UTC of the previous day, yet the same date is
                // sent. An end at 23:59 maps to midnight of that same day, so a one-day event has
                // begin equal to end.
                val endDateUtcMidnightMs = DateTime(end).toLocalDate().toDateTimeAtStartOfDay(DateTimeZone.UTC).millis
                val startDateUtcMidnightMs = DateTime(dateStart).toLocalDate().toDateTimeAtStartOfDay(DateTimeZone.UTC).millis
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDateUtcMidnightMs)
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDateUtcMidnightMs)
                intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true)
            } else {
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, dateStart.time)
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.time)
            }

            if (desc.isNotEmpty()) {
                // fromHtml strips markup, so desc may contain HTML and the calendar receives plain
                // text.
                intent.putExtra(CalendarContract.Events.DESCRIPTION, Html.fromHtml(desc).toString())
            }
            if (place.isNotEmpty()) {
                intent.putExtra(CalendarContract.Events.EVENT_LOCATION, place)
            }
            return intent
        }

        private fun isStartOrEndOfDay(date: Date): Boolean {
            val cal = GregorianCalendar.getInstance()
            cal.setTime(date)
            val (hours, minutes) = listOf(
                    Calendar.HOUR_OF_DAY,
                    Calendar.MINUTE
            ).map { cal.get(it) }
            // && binds tighter than ||, so this reads as (00:00) or (23:59).
            return hours == 0 && minutes == 0 || hours == 23 && minutes == 59
        }

        /**
         * Open PDF in a internal eternal PDF viewer.
         *
         * @param path to a file on device.
         */
        fun showPdfInApp(path: String, assetName: String): Boolean {
            appContext.startActivity(PdfDetailApi21Activity.intentPath(
                    appContext, "", path, assetName, "Caches"
            ))
            // Always returns true; a failing startActivity throws instead of returning false.
            return true
        }

        /**
         * Open PDF in a external device PDF viewer. If not exist any compatible app then lib open browser.
         *
         * @param url of file PDF document.
         */
        fun openPdfUrl(url: String): Intent {
            val pdfIntent = Intent(Intent.ACTION_VIEW)
            pdfIntent.setDataAndType(Uri.parse(url), "application/pdf")
            // Null means no installed app handles the PDF type; the URL then opens as a web page
            // instead.
            return if (pdfIntent.resolveActivity(appContext.packageManager) == null) {
                browseURL(url, true)

            } else {
                val userChooser = Intent.createChooser(pdfIntent, appContext.getString(R.string.chooser_kutils))
                // Set on the chooser itself because it is started from the application context.
                userChooser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                userChooser
            }
        }
    }


}
