/*
 * Stores a chosen image URI at the given slot of the fragment's imagePickerPaths, replacing any
 * entry already there or appending when key equals the size.
 */
package cz.jalmevel.cityguide.fragment

import android.net.Uri

/**
 * Handler for images chosen for item creation.
 */
internal class ImagesChosenHandler(private val fragment: MpItemCreateFragment): ((Int, Uri) -> Unit) {
    override fun invoke(key: Int, path: Uri) {
        if (fragment.imagePickerPaths.size > key) {
            fragment.imagePickerPaths.removeAt(key)
        }
        fragment.imagePickerPaths.add(key, path)
    }

}
