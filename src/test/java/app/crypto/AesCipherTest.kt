/*
 * Checks that AesCipher.decrypt undoes encryption done here with a key made from the Base64 text
 * of a fixed secret and cut to 16 bytes.
 */
package app.crypto

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AesCipherTest {
    @Test
    fun decryptsTextEncryptedWithTheBase64DerivedKey() {
        // Fifteen bytes encode to 20 Base64 characters, so copyOf(16) keeps the first 16 and gives
        // an AES-128 key.
        val key = Base64.encode("YOUR_AES_SECRET".toByteArray(), Base64.DEFAULT).copyOf(16)
        val cipher = Cipher.getInstance("AES")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"))
        val encrypted = Base64.encodeToString(cipher.doFinal("page 12 of issue 4".toByteArray()), Base64.DEFAULT)

        assertEquals("page 12 of issue 4", AesCipher().decrypt(encrypted))
    }
}
