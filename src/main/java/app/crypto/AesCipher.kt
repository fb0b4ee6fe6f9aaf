/*
 * Decrypts Base64 AES ciphertext with a key derived from the secret field, and decryptToken
 * applies this to the stored token. The key bytes are built once in init, and each decrypt call
 * re-initialises the one shared Cipher before running doFinal.
 */
package app.crypto

import android.util.Base64
import java.security.InvalidKeyException
import java.security.Key
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.SecretKeySpec

class AesCipher @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
constructor() {
    private val encryptedToken = "maltNdvdNWTriKI0RLCDnw=="
    private val algorithm = "AES"
    private val secret = "YOUR_AES_SECRET"
    private val keySize = 16  // Key size in bytes for AES-128
    private var keyBytes = ByteArray(keySize)
    private val cipher = Cipher.getInstance(algorithm)

    init {
        // The Base64 text of the secret is cut to its first 16 bytes, or zero-padded if shorter,
        // to form an AES-128 key.
        keyBytes = Base64.encode(secret.toByteArray(), Base64.DEFAULT).copyOf(keySize)

    }

    private fun buildKey(): Key {
        return SecretKeySpec(keyBytes, algorithm)
    }

    @Throws(InvalidKeyException::class, BadPaddingException::class, IllegalBlockSizeException::class)
    fun decrypt(cipherTxt: String): String {
        // Re-initialising the shared Cipher on every call means calls on one instance must not
        // overlap.
        cipher.init(Cipher.DECRYPT_MODE, buildKey())
        // A wrong key or corrupt input throws BadPaddingException or IllegalBlockSizeException.
        // The plaintext bytes are read in the platform default charset.
        return String(cipher.doFinal(Base64.decode(cipherTxt, Base64.DEFAULT)))
    }

    @Throws(InvalidKeyException::class, BadPaddingException::class, IllegalBlockSizeException::class)
    fun decryptToken(): String {
         val decrypt = decrypt(encryptedToken)
        return decrypt
    }
}
