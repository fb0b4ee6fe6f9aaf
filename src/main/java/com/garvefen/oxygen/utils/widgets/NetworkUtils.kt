package com.garvefen.oxygen.utils.widgets

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    val tag = NetworkUtils::class.java.simpleName

    /**
     * Check for network connectivity

     * @param context any non-null context
     * *
     * @return `true` - if the device is connected to a network, `false` otherwise.
     */
    fun isConnected(context: Context): Boolean {
        // Any exception reads as offline.
        try {
            val cm = context.getSystemService(
                    Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = cm.activeNetworkInfo
            // A null active network means disconnected, while a connection still being set up
            // counts as connected.
            return netInfo?.isConnectedOrConnecting ?: false
        } catch (e: Exception) {
            return false
        }

    }
}
