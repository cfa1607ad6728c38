/*
 * Reads the signed-in Firebase user's profile and builds sign-in options. Name, gender and birth
 * date all come from the display name, which holds the name and a JSON object separated by "|",
 * and age is derived from the birth date. It also gates actions behind sign-in with a dialog,
 * lists gender choices, and builds the FirebaseUI provider list from the configured login types.
 */
package cz.jalmevel.cityguide.utils

import android.content.Context

import com.firebase.ui.auth.AuthUI
import com.google.firebase.auth.ActionCodeSettings
import com.google.firebase.auth.FirebaseAuth

import cz.jalmevel.cityguide.NavigationController
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.c
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.showYesNoDialog
import cz.jalmevel.et_kutils.toDate

import java.util.Calendar
import java.util.TreeMap

import org.json.JSONObject

class FirebaseAuthUtils {
    companion object {
        fun isAuthorized(): Boolean {
            // The token request runs in the background and its result is dropped; the returned
            // value depends only on whether a user is signed in at call time.
            FirebaseAuth.getInstance().currentUser?.getIdToken(false)
                ?.addOnCompleteListener {
                    if (it.isSuccessful) {
                        it.result?.token
                    }
                }
            return FirebaseAuth.getInstance().currentUser != null
        }

        fun getJsonByType(type: String): String? {
            // Example: "Anna|{"gender":"female"}" gives name "Anna", gender "female" and birth
            // null.
            val fName = FirebaseAuth.getInstance().currentUser?.displayName?.split("|")
            if (type == "name") {
                return fName?.getOrNull(0)
            } else {
                var jsonObj: JSONObject? = null
                try {
                    // With no part after "|", the empty string fails to parse, jsonObj stays null,
                    // and gender and birth both come back null.
                    jsonObj = JSONObject(fName?.getOrNull(1) ?: "")
                } catch (e: Exception) {
                    // ignore exception
                }
                if (type == "gender") {
                    return if (jsonObj != null && jsonObj.has("gender")) {
                        jsonObj.getString("gender") ?: "unknown"
                    } else {
                        null
                    }
                }
                if (type == "birth") {
                    return if (jsonObj != null && jsonObj.has("birth")) {
                        jsonObj.getString("birth")
                    } else {
                        null
                    }
                }
                return null // invalid type
            }
        }

        fun getEmail(): String? {
            return FirebaseAuth.getInstance().currentUser?.email
        }

        /**
         * getName, getGender and getBirth re-read the display name on every call.
         */
        fun getName(): String? {
            return getJsonByType("name")
        }

        fun getGender(): String? {
            return getJsonByType("gender")
        }

        fun getBirth(): String? {
            return getJsonByType("birth")
        }

        fun getAge(): Int? {
            // Null when there is no birth value or it does not convert to a date with the
            // day-month-year format.
            val dbirth = getBirth()?.toDate(FormatterUtils.FMT_DD_MM_YYYY)
            if (dbirth != null) {
                val dob = Calendar.getInstance()
                dob.time = dbirth
                val today = Calendar.getInstance()
                var age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR)
                // One year is subtracted while this year's birthday (month and day) is still ahead.
                // Example: born in July 1990, and today is in April 2024, so 34 - 1 = 33.
                if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) ||
                    (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH) &&
                        today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))
                ) {
                    age--
                }
                return age
            }
            return null
        }

        fun Context.showLoginOrDoFunc(
            function: () -> Unit,
            navigator: NavigationController?
        ) {
            // When signed out, the function is not run; the dialog's listener navigates to the
            // profile-not-verified screen instead.
            if (!isAuthorized()) {
                // not authorized
                showYesNoDialog(
                    getString(R.string.no_authorized_title),
                    appContext.getString(R.string.no_authorized_text_rating),
                    { _, _ ->
                        navigator?.navigateToProfileNotVerified()
                    }
                )
            } else {
                // authorized
                function()
            }
        }

        /** The static form some callers use. */
        fun showLoginOrDoFunc(context: Context?, function: () -> Unit, navigator: NavigationController?) =
            context?.showLoginOrDoFunc(function, navigator)

        fun getGenderCategories(): TreeMap<String, String> {
            // TreeMap orders by key, so iteration gives female, male, unknown regardless of
            // insertion order.
            val cat = TreeMap<String, String>()
            cat["unknown"] = "nevybráno"
            cat["male"] = "muž"
            cat["female"] = "žena"
            return cat
        }

        fun getAvailableProviders(): List<AuthUI.IdpConfig> {
            // Used only by the email-link provider: the link opens this app, offering an install
            // if it is absent, and is handled in-app with the URL from RC.dynamicLink.
            val actionCodeSettings = ActionCodeSettings.newBuilder()
                .setAndroidPackageName(
                    appContext.packageName,
                    true, /* installIfNotAvailable */
                    null    /* minimumVersion */
                )
                .setHandleCodeInApp(true)
                .setUrl(RC.dynamicLink.url)
                .build()

            val availableProviders = arrayListOf<AuthUI.IdpConfig>()
            // Providers are added in the fixed order Facebook, Google, email link; a null login
            // type list yields an empty list.
            c.firebaseLoginTypes?.let { loginTypes ->
                if (loginTypes.contains(LoginTypes.FACEBOOK)) {
                    availableProviders.add(
                        AuthUI.IdpConfig.FacebookBuilder()
                            .setPermissions(
                                listOf(
                                    "email"
                                )
                            ).build()
                    )
                }
                if (loginTypes.contains(LoginTypes.GOOGLE)) {
                    availableProviders.add(AuthUI.IdpConfig.GoogleBuilder().build())
                }
                if (loginTypes.contains(LoginTypes.EMAIL_LINK)) {
                    availableProviders.add(
                        AuthUI.IdpConfig.EmailBuilder()
                            .enableEmailLinkSignIn()
                            .setActionCodeSettings(actionCodeSettings)
                            .build()
                    )
                }
            }

            return availableProviders
        }
    }

    /**
     * Values that c.firebaseLoginTypes may contain to switch on each provider in
     * getAvailableProviders.
     */
    enum class LoginTypes {
        FACEBOOK,
        GOOGLE,
        EMAIL_LINK
    }
}
