/*
 * Saves a bitmap to the storage chosen by Location, first shrinking it to the maximum size and
 * then compressing it with the configured format and quality. The init block copies the
 * PhotoProperties values and resolves the target directory, and it throws when a size limit is
 * missing or a custom location has no path. savePicture names the file as prefix, current
 * milliseconds and extension, opens a file stream or a MediaStore entry, and returns its URI. A
 * failed compress or close removes the partial output and returns null.
 */
package cz.jalmevel.et_kutils.cameraPicker

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.widget.Toast
import cz.jalmevel.et_kutils.showOkDialog
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import kotlin.math.roundToInt

class ImageOptions(
    photoProperties: PhotoProperties,
    val myContext: Context
) {
    private val fileName: String
    private val location: Location
    /**
     * For file locations this holds an absolute directory; for EXTERNAL it holds a MediaStore
     * relative path such as the Pictures directory name.
     */
    var path: String?
    var maxHeight: Int
    var maxWidth: Int
    private val format: Bitmap.CompressFormat
    var quality: Int

    fun savePicture(bitmap: Bitmap): Uri? {
        val fos: OutputStream?
        var extension = ""
        var returnUri: Uri? = null
        // The extension is the uppercase enum name, e.g. ".PNG". Any other format falls to the
        // else branch and gets no extension.
        when (format) {
            Bitmap.CompressFormat.JPEG -> extension =
                "." + Bitmap.CompressFormat.JPEG.name

            Bitmap.CompressFormat.PNG -> extension = "." + Bitmap.CompressFormat.PNG.name
            Bitmap.CompressFormat.WEBP -> extension = "." + Bitmap.CompressFormat.WEBP.name
            else -> {}
        }
        // Example: name "img" with PNG gives "img<millis>.PNG"; the timestamp separates files
        // saved in different milliseconds.
        val finalFileName = fileName + System.currentTimeMillis() + extension
        when (location) {
            // CASH, INTERNAL and CUSTOM write the same way: a plain file in path, returned as a
            // file URI.
            Location.CASH -> {
                val image = File(path, finalFileName)
                fos = FileOutputStream(image)
                returnUri = Uri.fromFile(image)
            }

            Location.EXTERNAL -> {
                val resolver = myContext.contentResolver
                val contentValues = ContentValues()
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, finalFileName)
                // RELATIVE_PATH is set only on Android Q and later; older versions get only the
                // name and MIME type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, path)
                }
                // The MIME type is the lowercased extension, e.g. ".JPEG" becomes "image/jpeg".
                contentValues.put(
                    MediaStore.MediaColumns.MIME_TYPE,
                    "image/" + extension.removePrefix(".").lowercase()
                )
                try {
                    // A null insert result or null stream fails the !!, and the wrapped exception
                    // leaves savePicture; the cleanup block below does not handle it.
                    returnUri =
                        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                    fos = resolver.openOutputStream(returnUri!!)!!
                } catch (e: Exception) {
                    throw Exception(e)
                }
            }

            Location.INTERNAL -> {
                val image = File(path, finalFileName)
                fos = FileOutputStream(image)
                returnUri = Uri.fromFile(image)
            }

            Location.CUSTOM -> {
                val image = File(path, finalFileName)
                fos = FileOutputStream(image)
                returnUri = Uri.fromFile(image)
            }
        }

        try {

            // A failure while compressing or closing is shown to the user, the partial file is
            // removed and null is returned.
            if (!resizeBitmap(bitmap).compress(format, quality, fos)) {
                throw Exception("Compress failed")
            }

            fos?.close()
        } catch (e: Exception) {
            runCatching { fos?.close() }
            runCatching {
                if (location == Location.EXTERNAL) {
                    // A MediaStore entry is removed through the resolver, and a file through its
                    // path; runCatching keeps a cleanup failure from hiding the original error.
                    myContext.contentResolver.delete(returnUri!!, null, null)
                } else {
                    File(returnUri!!.path!!).delete()
                }
            }
            Toast.makeText(myContext, e.toString(), Toast.LENGTH_SHORT).show()
            myContext.showOkDialog("Error", e.toString())
            return null
        }
        return returnUri
    }

    fun resizeBitmap(bitmap: Bitmap): Bitmap {
        val myHeight = bitmap.height
        val myWidth = bitmap.width
        return if (myHeight <= maxHeight && myWidth <= maxWidth) {
            // An image already inside both limits keeps its size.
            Bitmap.createScaledBitmap(bitmap, myWidth, myHeight, false)
        } else {
            // Scale to fit both limits and keep the aspect ratio
            val ratio: Float
            val finalHeight: Float
            val finalWidth: Float
            // Both limits are applied. Example: 4000x3000 with limits 1000x1000
            // gives ratio 1.333 and a 1000x750 result.
            if (myHeight > myWidth) {
                ratio = myHeight.toFloat() / myWidth
                finalHeight = minOf(maxHeight.toFloat(), maxWidth * ratio)
                finalWidth = finalHeight / ratio
            } else {
                ratio = myWidth.toFloat() / myHeight
                finalWidth = minOf(maxWidth.toFloat(), maxHeight * ratio)
                finalHeight = finalWidth / ratio
            }
            Bitmap.createScaledBitmap(
                bitmap,
                finalWidth.roundToInt(),
                finalHeight.roundToInt(),
                false
            )
        }
    }

    init {

        // Both limits are required; a null value throws here, so the object is never built without
        // them.
        maxHeight = photoProperties.maxHeight ?: throw Exception("Nezadaná výška!")
        maxWidth = photoProperties.maxWidth ?: throw Exception("Nezadaná šířka!")
        quality = photoProperties.quality
        fileName = photoProperties.name
        format = photoProperties.format
        location = photoProperties.location
        // Only CUSTOM uses customPath; every other location gets its directory from
        // Location.getPath.
        path = if (photoProperties.location != Location.CUSTOM) {
            photoProperties.location.getPath(myContext)
        } else {
            photoProperties.customPath ?: throw Exception("Nezadaná cesta!")
        }
    }
}
