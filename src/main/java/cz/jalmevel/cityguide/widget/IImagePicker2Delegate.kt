package cz.jalmevel.cityguide.widget

import android.net.Uri

/** Hears that the photo of an ImagePickWidget2 was picked or removed ([path] null). */
interface IImagePicker2Delegate {
    fun photoChanged(path: Uri?, thumbnailPath: String?)
}
