/*
 * Reacts to a change in one image picker widget by updating either the fragment's chosen-image
 * list or its removed-URL list, then asking the fragment to redraw.
 */
package cz.jalmevel.cityguide.fragment

import android.net.Uri
import cz.jalmevel.cityguide.widget.IImagePicker2Delegate
import cz.jalmevel.cityguide.widget.ImagePickWidget2

/**
 * Image/Gallery picker handler.
 */
internal class ImagePickerDelegate(private val imagePickWidget: ImagePickWidget2, private val fragment: MpItemCreateFragment, private val index: Int): IImagePicker2Delegate {
    override fun photoChanged(path: Uri?, thumbnailPath: String?) {
        // With no imageUrl, the entry in imagePickerPaths is removed at the widget index, shifted
        // back by the item's existing image count and forward by the removed-URL count.
        if (imagePickWidget.imageUrl == null) {
            //remove from chosen photos
            fragment.imagePickerPaths.removeAt(index - (fragment.item?.images?.size ?: 0) + fragment.removedImageUrls.size)
        } else {
            fragment.removedImageUrls.add(imagePickWidget.imageUrl!!)
        }
        fragment.showData()
    }
}
