/*
 * A BroadcastReceiver whose onReceive checks the incoming intent's action against
 * DownloadManager.ACTION_DOWNLOAD_COMPLETE.
 */
package com.garvefen.vikatan.ui.main.activities.audio

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AudionDownloadReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent.getAction()
    }

    companion object
}
