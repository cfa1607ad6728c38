/*
 * Resolves an item guid, looking it up by URL in the local item table when no guid is given, then
 * opens its detail screen or shows an unavailable-content toast.
 */
package cz.jalmevel.cityguide

import android.widget.Toast
import cz.jalmevel.et_kutils.appContext

fun MainActivity.navigateToDetailOrToast(guid: Long?, url: String?) {
    // When guid is null, url must be non-null or the !! throws.
    val newGuid = guid ?: App.database.itemDao().loadItemGuid(url!!)
    // A guid of 0, whether it was passed in or looked up, counts as missing content.
    if (newGuid == 0L) {
        // Any exception from creating or showing the toast is swallowed.
        try {
            val toast = Toast.makeText(appContext, appContext.getString(R.string.unavailable_content_this), Toast.LENGTH_SHORT)
            toast.show()
            toast.show()
        } catch (e: Exception) {
            // nevadi
        }
    } else {
        navigator.navigateToDetail(guid = newGuid)
    }
}
