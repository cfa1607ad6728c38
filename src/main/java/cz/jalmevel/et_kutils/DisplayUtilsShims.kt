@file:JvmName("DisplayUtilsShimsKt")

package cz.jalmevel.et_kutils

import android.app.Activity

/**
 * The static-call forms (JVM getter names) some callers use for the properties in DisplayUtilsKt.kt.
 */
fun getDp(value: Int): Int = value.dp
fun getDp(value: Float): Float = value.dp
fun getDp(value: Double): Double = value.dp

fun getDpToPx(value: Int): Int = value.dpToPx
fun getDpToPx(value: Float): Float = value.dpToPx

fun getPxToDp(value: Int): Int = value.pxToDp
fun getPxToDp(value: Float): Float = value.pxToDp

fun getDispleyWidthPx(activity: Activity): Int = activity.displeyWidthPx
fun getDispleyHeightPx(activity: Activity): Int = activity.displeyHeightPx
