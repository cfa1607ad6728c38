/*
 * Stand-in for anko-commons (org.jetbrains.anko, not served by the registry): withAlpha.
 */
package org.jetbrains.anko

/**
 * This ARGB colour with its alpha replaced by alpha (0-255).
 */
fun Int.withAlpha(alpha: Int): Int = (this and 0x00FFFFFF) or (alpha shl 24)
