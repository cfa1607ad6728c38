/*
 * Pairs the URI an image was read from with its resized copy.
 */
package cz.jalmevel.et_kutils

import android.net.Uri

data class EternalPickerImages(
    val fullImageUri: Uri?,
    val resizedImageUri: Uri?,
)
