package utils

import analytics.isValidEmail
import analytics.isValidPhone
import android.widget.TextView

/**
 * True when the trimmed text is an email address.
 */
fun TextView.validateEmail(): Boolean = isValidEmail(this)

/**
 * True when the trimmed text is a valid phone number; [input] is the entered number, as the
 * payment screen passes it. See [isValidPhone].
 */
fun TextView.validateMobileNumber(input: String): Boolean = isValidPhone(this, input)
