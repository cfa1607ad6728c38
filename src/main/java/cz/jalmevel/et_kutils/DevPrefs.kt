/*
 * Stores developer tool switches as booleans in the app's default SharedPreferences, and detects a
 * debug build by reading BuildConfig.DEBUG through reflection. Unset flags read as false, and a
 * debug build overrides stored values in getBooleanReturnTrueIfDebug and isDevOrDebug. The
 * preferences open lazily on first use.
 */
package cz.jalmevel.et_kutils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import androidx.core.content.edit
import java.lang.reflect.Field

class DevPrefs {
    companion object {
        const val DEV_MODE = "DEV_MODE"
        const val LEAK_CANARY = "LEAK_CANARY"
        const val CHUCKER = "CHUCKER"
        const val FLIPPER = "FLIPPER"

        val prefs: SharedPreferences by lazy { PreferenceManager.getDefaultSharedPreferences(getAppContext()) }

        fun setBoolean(const: String, value: Boolean) {
            // The KTX edit block applies changes asynchronously, because commit defaults to false.
            prefs.edit {
                putBoolean(const, value)
            }
        }

        fun getBoolean(const: String) = prefs.getBoolean(const, false)

        fun getBooleanReturnTrueIfDebug(const: String) = if (debugMode) true else prefs.getBoolean(const, false)

        fun isDevOrDebug() = debugMode || devMode

        var devMode: Boolean
            get() = prefs.getBoolean(DEV_MODE, false)
            set(value) {
                prefs.edit {
                    putBoolean(DEV_MODE, value)
                }
            }

        val debugMode: Boolean
            get() = getBuildConfigValue(getAppContext(), "DEBUG") as? Boolean ?: false

        // Reads a field of the base application's BuildConfig, ignoring build variant package suffixes
        private fun getBuildConfigValue(context: Context, fieldName: String): Any? {
            try {
                val path = context.packageCodePath
                // Each replace removes the substring anywhere in the name, so "a.b.debug" becomes
                // "a.b", and the class looked up is "a.b.BuildConfig".
                val pkgName: String =
                    context.packageName.replace(".debug", "").replace(".test_user", "")
                val c = Class.forName("$pkgName.BuildConfig")
                val f: Field = c.getField(fieldName)
                // A null receiver reads the static field.
                return f.get(null)
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
            // Any caught lookup failure falls through to null, which debugMode turns into false.
            return null
        }
    }
}
