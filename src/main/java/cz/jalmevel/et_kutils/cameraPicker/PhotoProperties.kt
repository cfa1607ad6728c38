package cz.jalmevel.et_kutils.cameraPicker

import android.graphics.Bitmap
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * How a picked or taken picture is saved: its largest size, quality, file name, format and
 * [location] ([customPath] for [Location.CUSTOM]).
 */
@Parcelize
data class PhotoProperties(
    val maxHeight: Int? = null,
    val maxWidth: Int? = null,
    val quality: Int = 100,
    val name: String = "photo",
    val format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
    val location: Location = Location.INTERNAL,
    val customPath: String? = null
) : Parcelable
