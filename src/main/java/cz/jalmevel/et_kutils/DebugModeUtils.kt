/*
 * Stores one boolean under DEBUG_MODE. It reads as false until it is set, and a value written with
 * apply is seen by the next read at once.
 */
package cz.jalmevel.et_kutils

import android.content.Context
import android.preference.PreferenceManager

/**
 * The debug-mode switch, kept in the default Shared Preferences.
 */
object DebugModeUtils {
    private const val DEBUG_MODE = "DEBUG_MODE"

    fun getDebugMode(context: Context): Boolean =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean(DEBUG_MODE, false)

    fun setDebugMode(debugMode: Boolean, context: Context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(DEBUG_MODE, debugMode).apply()
    }
}
