/*
 * Copies every byte of an InputStream into a File, overwriting it, and closes both streams when
 * done, including when the copy fails.
 */
@file:JvmName("PreparatorUtilsKt")

package cz.jalmevel.et_importer.util

import java.io.File
import java.io.InputStream

fun InputStream.toFile(file: File) {
    use { input ->
        file.outputStream().use { output ->
            input.copyTo(output)
        }
    }
}

fun File.copyInputStreamToFile(inputStream: InputStream) {
    inputStream.use { input ->
        this.outputStream().use { fileOut ->
            input.copyTo(fileOut)
        }
    }
}
