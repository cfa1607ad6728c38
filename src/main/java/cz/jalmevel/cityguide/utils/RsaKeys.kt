package cz.jalmevel.cityguide.utils

/**
 * The generated equals and hashCode compare the ByteArray fields by reference, not by content.
 */
data class RsaKeys(val PublicKey: ByteArray, val PublicKeyBase64: String, val PrivateKey: ByteArray, val PrivateKeyBase64: String)
