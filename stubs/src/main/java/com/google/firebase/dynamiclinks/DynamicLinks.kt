/*
 * Stand-in for Firebase Dynamic Links (firebase-dynamic-links): the real library makes and resolves
 * its links on Google's servers, which this machine cannot reach. These are the members the app calls,
 * with the links' own server (the domain prefix) doing that work: a long link is the domain prefix with
 * the deep link and the social tags in its query; buildShortDynamicLink posts it to the domain prefix,
 * which answers the short link; getDynamicLink asks the server for the short link the app was opened
 * with, whose redirect names the long link, and gives the deep link in it.
 */
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.IOException
import java.util.concurrent.Executors
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class FirebaseDynamicLinks private constructor() {

    fun createDynamicLink(): DynamicLink.Builder = DynamicLink.Builder()

    /** No link in the intent (an ordinary start) or a link that is no short link of the server: a null result. */
    fun getDynamicLink(intent: Intent): Task<PendingDynamicLinkData?> {
        val data = intent.data?.takeIf { it.scheme == "http" || it.scheme == "https" } ?: return Tasks.forResult(null)
        return Tasks.call(executor) {
            client.newCall(Request.Builder().url(data.toString()).build()).execute().use { response ->
                val longLink = response.header("Location")?.takeIf { response.isRedirect }
                longLink?.let { Uri.parse(it).getQueryParameter("link") }?.let { PendingDynamicLinkData(Uri.parse(it)) }
            }
        }
    }

    companion object {
        private val instance = FirebaseDynamicLinks()
        internal val executor = Executors.newCachedThreadPool()
        internal val client = OkHttpClient.Builder().followRedirects(false).build()

        @JvmStatic
        fun getInstance(): FirebaseDynamicLinks = instance
    }
}

class PendingDynamicLinkData(val link: Uri?)

class ShortDynamicLink(val shortLink: Uri?) {
    object Suffix {
        const val SHORT = 2
    }
}

class DynamicLink private constructor(val uri: Uri) {

    class Builder internal constructor() {
        private var link: Uri? = null
        private var domainUriPrefix: String? = null
        private var longLink: Uri? = null
        private val parameters = linkedMapOf<String, String>()

        fun setLink(link: Uri) = apply { this.link = link }

        fun setDomainUriPrefix(prefix: String) = apply { domainUriPrefix = prefix }

        fun setLongLink(longLink: Uri) = apply { this.longLink = longLink }

        fun setIosParameters(p: IosParameters) = apply { parameters["ibi"] = p.bundleId }

        /** The app opens the link itself: nothing to add. */
        fun setAndroidParameters(p: AndroidParameters) = apply { }

        fun setSocialMetaTagParameters(p: SocialMetaTagParameters) = apply { parameters.putAll(p.parameters) }

        fun buildDynamicLink(): DynamicLink {
            val prefix = domainUriPrefix ?: throw IllegalArgumentException("No domain uri prefix")
            val builder = Uri.parse(prefix).buildUpon().appendQueryParameter("link", link.toString())
            parameters.forEach { (key, value) -> builder.appendQueryParameter(key, value) }
            return DynamicLink(builder.build())
        }

        /** The server of the long link (its address without the query) keeps it under a short link. */
        fun buildShortDynamicLink(suffix: Int): Task<ShortDynamicLink> {
            val long = longLink ?: buildDynamicLink().uri
            val server = long.buildUpon().clearQuery().build().toString()
            return Tasks.call(FirebaseDynamicLinks.executor) {
                val request = Request.Builder().url(server)
                    .post(long.toString().toRequestBody("text/plain".toMediaType())).build()
                FirebaseDynamicLinks.client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("The link server answered ${response.code}")
                    ShortDynamicLink(Uri.parse(response.body!!.string().trim()))
                }
            }
        }
    }

    class IosParameters private constructor(val bundleId: String) {
        class Builder(private val bundleId: String) {
            fun build() = IosParameters(bundleId)
        }
    }

    class AndroidParameters private constructor() {
        class Builder {
            fun build() = AndroidParameters()
        }
    }

    class SocialMetaTagParameters private constructor(val parameters: Map<String, String>) {
        class Builder {
            private val parameters = linkedMapOf<String, String>()
            fun setTitle(title: String) = apply { parameters["st"] = title }
            fun setDescription(description: String) = apply { parameters["sd"] = description }
            fun setImageUrl(imageUrl: Uri) = apply { parameters["si"] = imageUrl.toString() }
            fun build() = SocialMetaTagParameters(parameters)
        }
    }
}
