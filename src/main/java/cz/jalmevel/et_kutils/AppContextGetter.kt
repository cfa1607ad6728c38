@file:JvmName("AppContextGetterKt")

package cz.jalmevel.et_kutils

import android.content.Context

/**
 * The getter form some callers use for [appContext].
 */
fun getAppContext(): Context = appContext
