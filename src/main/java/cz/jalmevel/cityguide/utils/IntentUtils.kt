/*
 * Opens navigation to a coordinate. It first sends a geo: intent restricted to the Google Maps
 * app. If no activity handles that, it sends a maps web URL that any app may open. If neither
 * resolves, it shows a long toast.
 */
package cz.jalmevel.cityguide.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext

@Deprecated(message = "Pouzivej IntentUtils z et-kutils")
fun Any.navigateFromHeretoB(context: Context, dstLatitude: Double, dstLongitude: Double, dstDescription: String) {
	// The description is URI-encoded so that spaces or '&' cannot break the query.
	val uri = Uri.parse("geo:$dstLatitude,$dstLongitude?q=${Uri.encode(dstDescription)}")
	val intent = Intent(Intent.ACTION_VIEW, uri)
	intent.setPackage("com.google.android.apps.maps")
	try
	{
        context.startActivity(intent)
	}
	catch (ex: ActivityNotFoundException)
	{
		try
		{
            // This fallback passes only the destination coordinates, so the description is
            // dropped.
            val unrestrictedIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=$dstLatitude,$dstLongitude"))
            context.startActivity(unrestrictedIntent)
		}
		catch (innerEx: ActivityNotFoundException)
		{
			Toast.makeText(context, appContext.getString(R.string.google_maps_require_kutils), Toast.LENGTH_LONG).show()
		}
	}
}
