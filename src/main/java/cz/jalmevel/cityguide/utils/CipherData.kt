/*
 * Holds Base64-encoded data together with its Base64-encoded key.
 */
package cz.jalmevel.cityguide.utils

data class CipherData(val dataBase64: String, val keyBase64: String)
