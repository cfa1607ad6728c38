package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

/** The application that asks the national identity (NIA) for a registration or login. */
class NiaApplication(@Json(name = "ServiceProviderUrl") val serviceProviderUrl: String?) {
    @Json(name = "ApplicationName")
    var applicationName: String? = null
}
