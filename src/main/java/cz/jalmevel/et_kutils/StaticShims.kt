/*
 * Each forwarder takes the extension's receiver as its first parameter, calls the extension of the
 * same name and returns its result. Java reaches them through StaticShimsKt, and because there is
 * no @JvmOverloads, Java callers must pass show to visible.
 */
@file:JvmName("StaticShimsKt")

package cz.jalmevel.et_kutils

import android.content.Context
import android.net.Uri
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * The static-call forms some callers use for extension functions of this package.
 */
fun visible(view: View, show: Boolean = true) = view.visible(show)

fun <T> observeOnce(liveData: LiveData<T>, observer: Observer<T>) = liveData.observeOnce(observer)

fun toBase64(uri: Uri, context: Context): String? = uri.toBase64(context)

fun getFileName(uri: Uri, context: Context): String? = uri.getFileName(context)

fun EtColorHex(hex: String): Int = hex.EtColorHex()

fun toast(context: Context, msg: CharSequence) = context.toast(msg)
