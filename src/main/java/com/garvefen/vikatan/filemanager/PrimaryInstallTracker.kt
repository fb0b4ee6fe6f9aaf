/*
 * Hands every broadcast it receives to WebEngage's installed() call without checking it first, and
 * ignores the context.
 */
package com.garvefen.vikatan.filemanager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.webengage.sdk.android.WebEngage

/**
 * Forwards the install broadcast to WebEngage analytics.
 **/


class PrimaryInstallTracker : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        WebEngage.get().analytics().installed(intent)
    }
}
