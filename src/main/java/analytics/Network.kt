package analytics

import android.content.Context
import android.net.ConnectivityManager

/**
 * True when the device has a connected network. A null context counts as offline.
 */
@Suppress("DEPRECATION")
fun isNetworkAvailable(context: Context?): Boolean {
    val connectivityManager =
        context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
    return connectivityManager.activeNetworkInfo?.isConnected == true
}

@JvmName("isNetworkAvailableFor")
fun Context.isNetworkAvailable(): Boolean = isNetworkAvailable(this)
