package analytics

import android.util.Patterns
import android.widget.TextView

/**
 * True when the trimmed text is an email address.
 */
fun isValidEmail(input: TextView): Boolean =
    Patterns.EMAIL_ADDRESS.matcher(input.text.toString().trim()).matches()

@JvmName("isValidEmailText")
fun TextView.isValidEmail(): Boolean = isValidEmail(this)

/**
 * True when the trimmed text is a phone number without its country code: digits only, 10 of them
 * when [countryCode] is India's "91", otherwise 7 to 15. Callers that have no country code at hand
 * pass the entered number itself, which is then checked against the general range.
 */
fun isValidPhone(input: TextView, countryCode: String): Boolean {
    val number = input.text.toString().trim()
    if (number.isEmpty() || !number.all { it.isDigit() }) return false
    return if (countryCode == "91") number.length == 10 else number.length in 7..15
}

@JvmName("isValidPhoneText")
fun TextView.isValidPhone(countryCode: String): Boolean = isValidPhone(this, countryCode)
