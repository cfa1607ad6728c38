package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import java.net.URI

/**
 * The city's remote config (Firebase key mpp_config, bundled R.raw.default_mpp_config); RC reads it.
 * URLs may be given relative to the app's server (R.string.server_base_url); they are read resolved
 * against it.
 */
class RemoteConfigModel(
    val hasFavorites: Boolean = false,
    val hasWeather: Boolean = false,
    val hasCarouselNews: Boolean = false,
    val hasMpla: Boolean = false,
    val hasScalableFont: Boolean = false,
    @Json(name = "departuresUrl") private val departures: String = "",
    @Json(name = "defaultAbsoluteBaseUrl") private val defaultAbsoluteBase: String = "",
    val general: General = General(),
    val nia: Nia = Nia(),
    val oldTicketing: OldTicketing = OldTicketing(),
    val dynamicLink: DynamicLink = DynamicLink(),
    @Json(name = "promoUrl") private val promo: String = ""
) {
    /** A promo feed that the app opens at start (MainActivity.handlePromo); null: none. */
    val promoUrl: String?
        get() = promo.takeIf { it.isNotBlank() }?.let { serverUrl(it) }

    val departuresUrl: String
        get() = serverUrl(departures)

    /** Callers append site-relative paths ("/a"), so it ends without '/'. */
    val defaultAbsoluteBaseUrl: String
        get() = serverUrl(defaultAbsoluteBase).trimEnd('/')

    class General(val defaultLocation: Location = Location())

    class Location(val lat: Double = 0.0, val lon: Double = 0.0)

    class Nia(
        @Json(name = "serviceProviderUrl") private val serviceProvider: String = "",
        @Json(name = "serviceProviderBaseUrl") private val serviceProviderBase: String = "",
        @Json(name = "loginBaseUrl") private val loginBase: String = "",
        val publicKey: String = ""
    ) {
        val serviceProviderUrl: String
            get() = serverUrl(serviceProvider)
        val serviceProviderBaseUrl: String
            get() = serverUrl(serviceProviderBase)
        val loginBaseUrl: String
            get() = serverUrl(loginBase)
    }

    class OldTicketing(
        @Json(name = "listUrl") private val list: String = "",
        @Json(name = "sendUrl") private val send: String = "",
        val hasEmail: Boolean = false,
        val askPickedLocation: Boolean = false,
        val categories: List<String> = listOf()
    ) {
        fun listUrl() = serverUrl(list)
        fun sendUrl() = serverUrl(send)
    }

    class DynamicLink(
        @Json(name = "url") private val link: String = "",
        val iosPackage: String = "",
        @Json(name = "fallbackUrl") private val fallback: String = ""
    ) {
        val url: String
            get() = serverUrl(link)
        val fallbackUrl: String
            get() = serverUrl(fallback)
    }
}

/** The url resolved against the app's server; an absolute one stays as it is. */
private fun serverUrl(url: String) = URI(appContext.getString(R.string.server_base_url)).resolve(url).toString()
