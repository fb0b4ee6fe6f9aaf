package analytics

import android.util.Base64

/**
 * The UTF-8 bytes of [value] in Base64, on a single line.
 */
fun encodeBase64(value: String): String =
    Base64.encodeToString(value.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

@JvmName("encodeBase64Of")
fun String.encodeBase64(): String = encodeBase64(this)

/**
 * Encodes a sign-in server auth code for the login request, in the same Base64 form as
 * [encodeBase64].
 */
fun encodeAuthCode(code: String): String = encodeBase64(code)
