package cz.jalmevel.cityguide.model

/**
 * A message to or from the NIA service: [data] encrypted with a key that [key] carries encrypted for the
 * receiver (CryptoTools); a reply's [errorCode] is 0 when it went through.
 */
class NiaEnvelope(val apiVersion: String?, val data: String?, val key: String?, val errorCode: Int? = null)
