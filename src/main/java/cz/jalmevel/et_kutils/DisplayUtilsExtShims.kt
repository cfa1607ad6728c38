@file:JvmName("DisplayUtilsExtShimsKt")

package cz.jalmevel.et_kutils

/**
 * The getter-call forms (`16.getDp()`) some callers use for the properties in DisplayUtilsKt.kt.
 */
fun Int.getDp(): Int = this.dp
fun Float.getDp(): Float = this.dp
