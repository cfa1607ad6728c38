package cz.jalmevel.cityguide.utils

import android.util.Base64
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The NIA messages' cryptography: RSA keys (2048 bits; public X.509, private PKCS#8, both Base64), data
 * encrypted with a fresh AES key (CBC, the IV before the data) that is itself encrypted with the
 * receiver's RSA public key, and SHA256withRSA signatures.
 */
object CryptoTools {
    private const val RSA = "RSA/ECB/PKCS1Padding"
    private const val AES = "AES/CBC/PKCS5Padding"

    fun generateRsaKeys(): RsaKeys {
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        return RsaKeys(pair.public.encoded, pair.public.encoded.base64(), pair.private.encoded, pair.private.encoded.base64())
    }

    /** Null when the public key is not one. */
    fun encrypt(data: String, publicKeyBase64: String): CipherData? = try {
        val key = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val encrypted = Cipher.getInstance(AES).apply { init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv)) }
            .doFinal(data.toByteArray(Charsets.UTF_8))
        val encryptedKey = Cipher.getInstance(RSA).apply { init(Cipher.ENCRYPT_MODE, publicKey(publicKeyBase64)) }
            .doFinal(key.encoded)
        CipherData((iv + encrypted).base64(), encryptedKey.base64())
    } catch (e: Exception) {
        null
    }

    /** Null when the data were not encrypted for this private key (or are not whole). */
    fun decrypt(data: CipherData, privateKeyBase64: String): String? = try {
        val key = Cipher.getInstance(RSA).apply { init(Cipher.DECRYPT_MODE, privateKey(privateKeyBase64)) }
            .doFinal(Base64.decode(data.keyBase64, Base64.NO_WRAP))
        val bytes = Base64.decode(data.dataBase64, Base64.NO_WRAP)
        Cipher.getInstance(AES).apply { init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(bytes, 0, 16)) }
            .doFinal(bytes, 16, bytes.size - 16).toString(Charsets.UTF_8)
    } catch (e: Exception) {
        null
    }

    /** Null when the private key is not one. */
    fun sign(data: String, privateKeyBase64: String): String? = try {
        Signature.getInstance("SHA256withRSA").run {
            initSign(privateKey(privateKeyBase64))
            update(data.toByteArray(Charsets.UTF_8))
            sign().base64()
        }
    } catch (e: Exception) {
        null
    }

    private fun publicKey(base64: String): PublicKey =
        KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(base64, Base64.NO_WRAP)))

    private fun privateKey(base64: String): PrivateKey =
        KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(Base64.decode(base64, Base64.NO_WRAP)))

    private fun ByteArray.base64(): String = Base64.encodeToString(this, Base64.NO_WRAP)
}
