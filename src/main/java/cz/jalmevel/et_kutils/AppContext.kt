@file:JvmName("AppContextKt")

package cz.jalmevel.et_kutils

import android.content.Context

/**
 * The application context, set by the application class when it starts.
 */
lateinit var appContext: Context
