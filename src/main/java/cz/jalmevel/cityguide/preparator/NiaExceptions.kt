package cz.jalmevel.cityguide.preparator

import java.io.IOException

// The e-shop's NIA login (EshopInterceptor) fails with these inside the call: an OkHttp interceptor
// hands the call's failure on as an IOException.

/** The device has no NIA registration, or the NIA refused its login. */
class NoRegistrationException : IOException("Zařízení není registrováno v NIA.")

/** The e-shop refused the login's token: its error's title and message. */
class NiaRegistrationException(val title: String?, val msg: String?) : IOException(msg ?: title)
