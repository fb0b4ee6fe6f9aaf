/*
 * Callback that receives a cancellation flag and does nothing when it is false. When true, it
 * restores the activity's download button and hides the progress views. It then deletes the
 * issue's stored record off the calling thread and clears the activity's disposables.
 */
package com.garvefen.vikatan.ui.main.activities

import android.view.View
import androidx.core.content.ContextCompat
import com.garvefen.R
import java.util.concurrent.Executors
import app.state.RequestParams

// Resets the download controls once a download has been cancelled.
internal class DownloadCancelHandler
constructor(private val activity: MagazinePreviewActivity) : (Boolean) -> Unit{
    override fun invoke(isCanceled: Boolean) {
        if (isCanceled) {
            activity.optionMenuItem?.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_cloud_download))
            activity.optionMenuItem?.setTag("download")
            activity.downloadInProgress = false
            activity.optionMenuItem?.visibility = View.VISIBLE
            activity.progressContainer?.visibility = View.GONE
            activity.extractProgressBar?.progress = 0

            // Each call makes a new single-thread executor. shutdown lets the already queued
            // deletion finish but accepts no further tasks, so the thread ends after that one job.
            val executor = Executors.newSingleThreadExecutor()
            executor.execute{ saveDownloadRecord(activity) }
            executor.shutdown()
            // This runs right after the deletion is queued and does not wait for the database call
            // to complete.
            activity.getDisposables().clear()
        }
    }

    companion object {
        private fun saveDownloadRecord(activity: MagazinePreviewActivity) {
            // The !! on userId throws when the user has no id. That exception is raised on the
            // executor thread, not on the caller's.
            activity
                .mMagBookDao
                .deleteMagazine("${activity.issueId}", RequestParams.instance.userDetail.userId!!)
        }
    }
}
