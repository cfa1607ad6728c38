/*
 * Holds an RSA key pair both as raw bytes and as Base64 text.
 */
package cz.jalmevel.cityguide.utils

data class RsaKeys(val PublicKey: ByteArray, val publicKeyBase64: String, val PrivateKey: ByteArray, val privateKeyBase64: String)
