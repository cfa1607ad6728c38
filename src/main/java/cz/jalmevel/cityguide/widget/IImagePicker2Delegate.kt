package cz.jalmevel.cityguide.widget

import android.net.Uri

/** The picture of an [ImagePickWidget2] changed (both null when it was removed). */
interface IImagePicker2Delegate {
    fun photoChanged(photoPath: Uri?, thumbnailPath: String?)
}
