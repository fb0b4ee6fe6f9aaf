package com.garvefen.vikatan.filemanager

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt
import com.garvefen.vikatan.GarveFen
import app.preferences.LocalPreferenceManager
import app.preferences.PreferenceStore
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import net.lingala.zip4j.core.ZipFile
import java.io.File

class DownloadReceiver : BroadcastReceiver() {

    // Read when a broadcast arrives: a receiver the manifest names can be made before the app starts.
    val mDownloadTracker: AppDownloadTracker by lazy { AppDownloadTracker.newInstance()!! }
    val mLocalPreferenceInstance: PreferenceStore by lazy {
        LocalPreferenceManager.getInstance(GarveFen.getInstance()) }
    /**
     * Only setup runs under this lock; the unzip work runs on the io scheduler after onReceive
     * returns.
     */
    @Synchronized
    override fun onReceive(context: Context?, intent: Intent?) {
        intent.toString().logdExt()
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent?.action) {
            /** Handles the download completed action in the background. After unzipping the
             * downloaded file, the download info is broadcast back to the app on the main thread. */
            val downloadCompleteObservable =
                Observable.create<AppDownloadInfo> { emitter ->
                    val downloadId = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                    /* filter the downloads related to the app. */
                    val isAppDownload = mDownloadTracker?.isAppDownload(downloadId!!)!!
                    // Returning here emits nothing and never completes, so other apps' downloads
                    // reach no subscriber.
                    if (!isAppDownload) return@create

                    val downloadInfo = downloadId?.let {
                        mDownloadTracker?.getDownloadInfo(it)
                    }
                    // Only magazine zips are extracted; any other download is reported as it is.
                    if ("magazine" == downloadInfo!!.mFeatureType &&
                        "mag_zip" == downloadInfo.mFileType
                    ) {
                        // Extraction finishes before the info is emitted, so the app sees the
                        // files already unpacked. If it throws, the error callback logs it and
                        // nothing is broadcast.
                        unzip(downloadInfo.mLocalFilePath, downloadInfo.mZipPassword)
                    }
                    /*** Removing the  file from download manager. */
                    mDownloadTracker?.deleteDownload(downloadId)
                    emitter.onNext(downloadInfo)
                    emitter.onComplete()
                }
            downloadCompleteObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    "onNext called :$it".logdExt()
                    /* sending the download info to the app to update the UI.
                    * Package name is set to keep this intent private. */
                    val localIntent = Intent("DownloadCompletedReceiver.ACTION_DOWNLOAD_COMPLETD")
                    localIntent.putExtra(EXTRA_DOWNLOAD_INFO, it)
                    // Setting the package limits delivery to receivers in that package.
                    localIntent.`package` = "com.garvefen"
                    context?.sendBroadcast(localIntent)
                }, {
                    "Download Error :${it.localizedMessage}".logeExt()
                })
        }
    }

    /*** Unzipping zip file inside the magazines folder. */
    @Synchronized
    private fun unzip(filePath: String?, zipPassword: String?) {
        "DA Download end".logdExt()
        // Every ".zip" in the path is removed, so "/x/issue.zip" unpacks into magazinesRoot +
        // "/x/issue".
        val outputDirectory = mLocalPreferenceInstance.getStorageOption().magazinesRoot +
                filePath!!.replace(".zip", "")
        val destinationFilePath =
            mLocalPreferenceInstance.getStorageOption().magazinesRoot +
                    filePath
        val destinationFile = File(destinationFilePath)
        if (destinationFile.exists()) {
            "DA Unzip start : $destinationFilePath".logdExt()
            val zipFile = ZipFile(destinationFilePath)
            if (!File(outputDirectory).exists()) {
                File(outputDirectory).mkdirs()
            }
            // A password is set only when the archive is encrypted and one was supplied.
            if (zipFile.isEncrypted && zipPassword != null) {
                zipFile.setPassword(zipPassword)
            }
            zipFile.extractAll(outputDirectory)
            // The archive is deleted only after extractAll returns without throwing.
            AppFileUtils.deleteFile(destinationFilePath)
            "DA Unzip end".logdExt()
        }
    }

    companion object {
        /*** Intent extra key for the completed download info. */
        val EXTRA_DOWNLOAD_INFO = "DownloadReceiver.EXTRA_DOWNLOAD_INFO"
    }
}
