package cz.jalmevel.cityguide.fragment

import android.net.Uri

/**
 * Stores a chosen ticket image path in the ticket's image list at the slot index the picker targeted (replacing a
 * previous image for that slot). Returns null when the image list can't be modified.
 */
internal class ImageChosenListener(private val fragment: TicketCreateFragment) : (Int, Uri) -> Unit? {
    override fun invoke(key: Int, path: Uri): Unit? {
        // Replacing in place keeps slot indices aligned. The key must not exceed the list size, or
        // add throws.
        if (fragment.ticket.imagesPath.size > key) {
            (fragment.ticket.imagesPath as? ArrayList<Uri>)?.removeAt(key)
        }
        // Null when imagesPath isn't an ArrayList, and then nothing was removed or added.
        return (fragment.ticket.imagesPath as? ArrayList<Uri>)?.add(key, path)
    }
}
