/*
 * Shows short or long toasts. Each plain function has a Context extension twin, and showToast is
 * the short form.
 */
package analytics

import android.content.Context
import android.widget.Toast

fun showShortToast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

/**
 * The JvmName keeps this extension apart from showShortToast(context, message) for Java callers.
 */
@JvmName("showShortToastIn")
fun Context.showShortToast(message: String) = showShortToast(this, message)

fun showLongToast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}

@JvmName("showLongToastIn")
fun Context.showLongToast(message: String) = showLongToast(this, message)

fun showToast(context: Context, message: String) = showShortToast(context, message)

/**
 * Shows a failure message, for as long as [showShortToast].
 */
fun showErrorToast(context: Context, message: String) = showShortToast(context, message)
