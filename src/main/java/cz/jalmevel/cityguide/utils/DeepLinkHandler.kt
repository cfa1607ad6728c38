/*
 * Turns incoming Firebase Dynamic Links into an item guid, and builds short share links for items.
 * handleDeeplink reads the link from the intent and passes the guid it finds to the callback, or
 * null when there is no link data, the guid cannot be parsed, or the lookup fails. shareItem
 * builds a long link to the configured URL plus the item guid, adds social preview data and an
 * encoded fallback URL, and then shortens it. Once shortening finishes, it opens a share chooser,
 * and onFinish runs afterwards.
 */
package cz.jalmevel.cityguide.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink

import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.Item

import java.net.URLEncoder

import timber.log.Timber

class DeepLinkHandler {

    companion object {

        fun handleDeeplink(activity : Activity, callback : (guid : Long?) -> Unit, intent : Intent) {
            FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
                .addOnSuccessListener(activity) { pendingDynamicLinkData ->
                    var deepLink: Uri? = null
                    if (pendingDynamicLinkData != null) {
                        deepLink = pendingDynamicLinkData.link!!
                        var guid : Long?
                        try {
                            // The guid is the last path segment of the link, so ".../12345" gives
                            // 12345. A non-numeric segment makes toLong throw, and the catch
                            // passes null. A link with no path segment gives a null guid.
                            guid = deepLink.lastPathSegment?.toLong()
                            callback.invoke(guid)
                        } catch (ex : Exception) {
                            callback.invoke(null)
                        }
                    } else {
                        callback.invoke(null)
                    }

                }.addOnFailureListener(activity) {
                    callback.invoke(null)
                }
        }



        /**
         * The share link has the form "<configured url>/<guid>". The same configured URL is also
         * its domain prefix.
         */
        fun
                shareItem(
            context: Activity,
            item: Item,
            onFinish: () -> Unit
        ) {
            val builder = FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse("${RC.dynamicLink.url}/${item.guid}"))
                .setDomainUriPrefix(RC.dynamicLink.url)
                .setIosParameters(DynamicLink.IosParameters.Builder(RC.dynamicLink.iosPackage).build())
                .setAndroidParameters(DynamicLink.AndroidParameters.Builder().build())

            val shareParametersBuilder = DynamicLink.SocialMetaTagParameters.Builder()

            shareParametersBuilder.setTitle(item.title ?: "")
            // The preview description uses only the first 500 characters of the item text.
            shareParametersBuilder.setDescription(item.text?.take(500) ?: "")

            // A stored thumbnail is the first choice for the preview image.
            if (item.thumbnailPath != null) shareParametersBuilder.setImageUrl(
                Uri.parse(
                    item.thumbnailPath?.value
                )
            ) else {

                // Without a thumbnail, the item is treated as an ItemFull and its first
                // slider-image attribute supplies the image URL. If there is no such URL, no
                // preview image is set.
                val imgUrl = (item as ItemFull).attributes?.firstOrNull {
                    it.type == AttributeType.SLIDER_IMAGE.value
                }?.url
                if (imgUrl != null) shareParametersBuilder.setImageUrl(Uri.parse(imgUrl))

            }

            builder.setSocialMetaTagParameters(shareParametersBuilder.build())

            val link = builder.buildDynamicLink()


            // The item URL is used only if it begins with "http". Otherwise the configured
            // fallback is used. It is URL-encoded so it can go in as a query parameter value.
            val fallbackUrl = URLEncoder.encode(
                if (item.url?.startsWith("http") == true) item.url else RC.dynamicLink.fallbackUrl,
                "UTF-8"
            )
           // The fallback is appended as "ofl", the Dynamic Links parameter for other platforms.
           // The leading "&" relies on the built long link already having a query string.
           val affLink = Uri.parse(link.uri.toString() +"&ofl=${fallbackUrl}" )


            FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLongLink(affLink)
                .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {

                        val sendIntent = Intent().apply {
                            action = Intent.ACTION_SEND
                            putExtra(Intent.EXTRA_TITLE, item.title)
                            // The shared text is only the short link. The item title goes into the
                            // title and subject extras.
                            putExtra(Intent.EXTRA_TEXT, task.result?.shortLink.toString())
                            putExtra(Intent.EXTRA_SUBJECT, item.title)
                            type = "text/plain"
                        }


                        val shareIntent =
                            Intent.createChooser(sendIntent, context.getString(R.string.share_dialog_chooser_title))
                        // The chooser is started only when some installed app can handle the
                        // plain-text send intent. Otherwise the case is just logged.
                        if (sendIntent.resolveActivity(context.packageManager) != null) {
                            context.startActivity(shareIntent)
                        } else {
                            Timber.i("noAppToShare")
                        }

                    } else {
                        Timber.i("sharetask.isNotSucessfull")
                    }

                    // onFinish runs after both successful and failed shortening, so callers can
                    // reset their state either way.
                    onFinish.invoke()
                }
        }

    }

}
