@file:JvmName("StringMd5Kt")

package cz.jalmevel.et_kutils

import java.security.MessageDigest

/**
 * MD5 of the UTF-8 bytes as 32 lowercase hex digits.
 */
fun String.md5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

/** SHA-1 of the UTF-8 bytes as 40 lowercase hex digits. */
fun String.sha1(): String =
    MessageDigest.getInstance("SHA-1").digest(toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
