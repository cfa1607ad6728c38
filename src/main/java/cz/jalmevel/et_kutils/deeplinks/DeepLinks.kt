/*
 * Opens a social network page. Each subclass builds an app-scheme uri and a web uri from one id.
 * openOn starts the app intent when some activity resolves it, and otherwise starts the web
 * intent.
 */
package cz.jalmevel.et_kutils.deeplinks

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * A page of a social network: opened in its app when that app can show it, otherwise in the
 * browser.
 */
abstract class DeepLink {
    protected abstract val appUri: Uri
    protected abstract val webUri: Uri

    fun openOn(activity: Activity) {
        val appIntent = Intent(Intent.ACTION_VIEW, appUri)
        // resolveActivity gives null when no activity on the device handles the app uri.
        if (appIntent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(appIntent)
        } else {
            activity.startActivity(Intent(Intent.ACTION_VIEW, webUri))
        }
    }
}

class FacebookPageLink(val objectId: String) : DeepLink() {
    /**
     * The getters rebuild the uri from the id on each access.
     */
    override val appUri: Uri get() = Uri.parse("fb://page/$objectId")
    override val webUri: Uri get() = Uri.parse("https://www.facebook.com/$objectId")
}

class FacebookGroupLink(val groupId: String) : DeepLink() {
    override val appUri: Uri get() = Uri.parse("fb://group/$groupId")
    override val webUri: Uri get() = Uri.parse("https://www.facebook.com/groups/$groupId")
}

class InstagramProfileLink(val username: String) : DeepLink() {
    /**
     * The app form takes the username as a query parameter, while the web form uses it as a path
     * segment.
     */
    override val appUri: Uri get() = Uri.parse("instagram://user?username=$username")
    override val webUri: Uri get() = Uri.parse("https://www.instagram.com/$username")
}

class YoutubeChannelLink(val channelId: String) : DeepLink() {
    /**
     * The app scheme wraps the same host and path as the web address.
     */
    override val appUri: Uri get() = Uri.parse("vnd.youtube://www.youtube.com/channel/$channelId")
    override val webUri: Uri get() = Uri.parse("https://www.youtube.com/channel/$channelId")
}

class TwitterUserLink(val userId: String) : DeepLink() {
    /**
     * userId serves as screen_name in the app uri and as the path on the web.
     */
    override val appUri: Uri get() = Uri.parse("twitter://user?screen_name=$userId")
    override val webUri: Uri get() = Uri.parse("https://twitter.com/$userId")
}
