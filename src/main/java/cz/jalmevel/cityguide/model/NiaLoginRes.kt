package cz.jalmevel.cityguide.model

/** What a NIA login gives (decrypted from its envelope): the access token that the e-shop's token is made for. */
class NiaLoginRes(val accessToken: String?)

/** The e-shop's token (EshopInterceptor sends it as the bearer). */
class EshopTokenRes(val token: String?)
