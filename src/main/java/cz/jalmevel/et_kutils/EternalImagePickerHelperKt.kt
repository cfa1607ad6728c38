/*
 * Uri extensions that read content through a Context's content resolver: the raw bytes, Base64
 * text and a display file name.
 */
@file:JvmName("EternalImagePickerHelperKt")

package cz.jalmevel.et_kutils

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Base64

fun Uri.toBase64(context: Context): String? {
    val bytes = this.toByteArray(context)
    // NO_WRAP gives a single line with no line breaks; the result is null when the bytes could not
    // be read.
    return bytes?.let {
        Base64.encodeToString(it, Base64.NO_WRAP)
    }
}

fun Uri.toByteArray(context: Context): ByteArray? {
    return try {
        val inputStream = context.contentResolver?.openInputStream(this)
        // Loads the whole stream into memory; any exception is printed and yields null, as does a
        // stream that could not be opened.
        inputStream?.use { it.readBytes() }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * For content URIs it takes DISPLAY_NAME from the first row of the query; other schemes, or a
 * query with no rows, fall through to the path.
 */
fun Uri.getFileName(context: Context): String? {
    if (this.scheme == "content") {
        val cursor = context.contentResolver.query(this, null, null, null, null)
        cursor?.use {
            if (it.moveToFirst()) {
                val columnIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                return it.getString(columnIndex)
            }
        }
    }
    // Returns the text after the last '/', so "/a/photo.jpg" gives "photo.jpg", and a path with no
    // slash is returned whole.
    return this.path?.substring(this.path!!.lastIndexOf('/')+1)
}
