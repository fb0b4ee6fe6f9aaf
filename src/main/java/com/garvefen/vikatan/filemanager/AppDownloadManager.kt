/*
 * Finds the storage roots the device offers and downloads files into them, reporting progress as
 * RxJava streams. On construction, candidate paths come from environment variables and the
 * app-specific external directories, and they are written into StorageOption entries.
 * isSdCardAvailable is set when a path without "emulated" appears. downloadFile queues a request
 * with the platform DownloadManager and returns its id. getProgressObservable polls that id for
 * percentages and cancelDownload removes it; both ask the shared AppDownloadTracker whether the
 * download's group is still active. downloadFileWithRx streams a URL straight to disk without
 * DownloadManager.
 */
package com.garvefen.vikatan.filemanager

import android.Manifest
import android.annotation.TargetApi
import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.core.content.ContextCompat
import analytics.showLongToast
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.oxygen.utils.widgets.logeExt
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.net.URLConnection
import java.util.ArrayList
import java.util.Collections

/**
 * mContext supplies the DownloadManager system service, the permission check and the app-specific
 * external directories, and it is used for toasts.
 */
class AppDownloadManager(val mContext:Context) {
    /**
     * Only the init block sets this to true, and nothing resets it.
     */
    var isSdCardAvailable: Boolean = false
    /**
     * Every call on the tracker is a safe call. With a null tracker, cancelDownload sees no active
     * download and emits false.
     */
    private val mDownloadTracker: AppDownloadTracker? = AppDownloadTracker.newInstance()

    /**
     * The last matching path wins. For options ["/storage/emulated/0", "/storage/1A2B-3C4D"],
     * INTERNAL gets the first path, EXTERNAL gets the second, and isSdCardAvailable becomes true.
     */
    init {
        val storageOptions = getStorageOptions()
        logdExt("List of storage options :${storageOptions.size}, $storageOptions")
        storageOptions.forEach {
            if (!TextUtils.isEmpty(it)) {
                if(it.contains("emulated")){
                    StorageOption.INTERNAL.mRootPath = it
                }else{
                    StorageOption.EXTERNAL.mRootPath = it
                    isSdCardAvailable = true
                }
            }
        }
        // The count is only logged and has no effect on the roots chosen above.
        val fileCount = ContextCompat.getExternalFilesDirs(mContext, null).size
        logdExt(" File types :$fileCount")
    }

    /**
     * Any exception from canRead or isDirectory, such as a SecurityException, is swallowed and the
     * path counts as not listable.
     */
    private fun canListFiles(f: File): Boolean {
        var can = false
        try {
            can = f.canRead() && f.isDirectory
        } catch (ex: Exception) {
        }

        return can
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked. getStorageOptions calls this on API 23 and above to
     * decide whether to drop the environment-derived paths.
     */
    private fun checkStoragePermission(): Boolean {
        val permission = ContextCompat.checkSelfPermission(mContext,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)

        return permission == PackageManager.PERMISSION_GRANTED
    }

    @Synchronized
    @Throws(MalformedURLException::class)
    private fun getDirectoriesFromUrl(urlString: String): String {
        return if(urlString.contains("/ebook_preview/") || urlString.contains(".zip")) ""
        else  File(URL(urlString).path).parent
    }

    /**
     * Trims each app-specific external directory at "/Android/data" to get its volume root. For
     * example, "/storage/emulated/0/Android/data/pkg/files/external" becomes
     * "/storage/emulated/0".
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun getExtSdCardPathsForActivity(): Array<String> {
        val paths: MutableList<String> = ArrayList()

        for (file in mContext.getExternalFilesDirs("external")) {
            // getExternalFilesDirs can return null entries for volumes that are not mounted, so
            // those entries are skipped.
            if (file != null) {
                val index: Int =
                    file.absolutePath.indexOf("/Android/data", 0, ignoreCase = false)
                // A directory without the "/Android/data" marker contributes no root.
                if (index < 0) {
                    StringBuilder().append("Unexpected external file dir: ")
                        .append(file.absolutePath)
                } else {
                    var path: String? = file.absolutePath.substring(0, index)
                    try {
                        // Canonicalising resolves symbolic links, so the same volume reached by a
                        // different link matches the contains check in getStorageOptions. On
                        // IOException the trimmed path is kept as it is.
                        path = File(path!!).canonicalPath
                    } catch (e: IOException) {
                        // Keep non-canonical path.
                    }
                    paths.add(path!!)
                }
            }
        }

        // Fall back to a fixed SD card path when no external files dir was found.
        if (paths.isEmpty()) paths.add("/storage/sdcard1")

        return paths.toTypedArray()
    }


    /**
     * Builds the list in this order: the primary root from the environment, then any
     * SECONDARY_STORAGE entries, then volume roots from getExtSdCardPathsForActivity that are not
     * already listed.
     */
    private fun getStorageOptions(): List<String> {
        val storageOptions: MutableList<String> = ArrayList()
        val defaultPath = System.getenv("EXTERNAL_STORAGE")
        val storageDirectory = System.getenv("SECONDARY_STORAGE")
        val emulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET")
        // A missing EMULATED_STORAGE_TARGET is taken to mean physical storage. EXTERNAL_STORAGE is
        // used in that case, or "/storage/sdcard0" when it is unset.
        if (TextUtils.isEmpty(emulatedStorageTarget)) {
            // Device has physical external storage; use plain paths.
            if (TextUtils.isEmpty(defaultPath)) {
                // EXTERNAL_STORAGE undefined; falling back to default.
                storageOptions.add("/storage/sdcard0")
            } else {
                defaultPath?.let { storageOptions.add(defaultPath) }
            }
        } else {
            // Device has emulated storage; external storage paths should have
            // userId burned into them.
            val path = Environment.getExternalStorageDirectory().absolutePath
            // The last segment of the external storage directory is tested for a numeric user id.
            // "/storage/emulated/0" gives "0", so the option becomes EMULATED_STORAGE_TARGET +
            // "/0". A non-numeric segment leaves the bare target.
            val folders = path.split(File.separator)
            var rawUserId: String = folders[folders.size - 1]
            val isNumericUserId = try {
                Integer.valueOf(rawUserId)
                true
            } catch (ignored: NumberFormatException) {
                false
            }
            if (!isNumericUserId) {
                rawUserId = ""
            }
            if (TextUtils.isEmpty(rawUserId)) {
                storageOptions.add(emulatedStorageTarget!!)
            } else {
                storageOptions.add(emulatedStorageTarget + File.separator + rawUserId)
            }
        }
        // Add all secondary storages
        if (!TextUtils.isEmpty(storageDirectory)) {
            // All Secondary SD-CARDs split into array
            val rawSecondaryStorages =
                storageDirectory!!.split(File.pathSeparator.toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            // SECONDARY_STORAGE is split on File.pathSeparator with trailing empty parts dropped.
            // For example, "/storage/sdcard1:/storage/usb" adds two entries.
            Collections.addAll(storageOptions, *rawSecondaryStorages)
        }
        // On API 23 and above, when the write permission is granted, every path gathered so far is
        // discarded, so only the roots from the app-specific directories below remain.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkStoragePermission()) storageOptions.clear()
        }
        // Each root is added only if it is not yet present and is a readable directory. This
        // includes the "/storage/sdcard1" fallback, which is added only when it exists and can be
        // read.
        val pathsForActivity = getExtSdCardPathsForActivity()
        for (path in pathsForActivity) {
            val file = File(path)
            if (!storageOptions.contains(path) && canListFiles(file)) storageOptions.add(path)
        }
        return storageOptions
    }

    @Synchronized
    private fun getTheFileNameFromUrl(urlString: String): String {
        val file = File(urlString)
        return file.name
    }

    /**
     * Emits one Boolean and then completes. It emits true only when the tracker reports the group
     * as active and the DownloadManager row exists but has not succeeded; in that case the tracker
     * record, the local directory and the queued download are all removed. Every other case emits
     * false.
     */
    @Synchronized
    fun cancelDownload(downloadId: Long): Observable<Boolean> {

        return Observable.create<Boolean> { emitter ->
            val downloadManager =
                mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val query = DownloadManager.Query()
            query.setFilterById(downloadId)

            val downloadingItem = mDownloadTracker?.getDownloadInfo(downloadId)
            // The group id is turned into a string. A null tracker entry therefore looks up the
            // text "null".
            val isDownloading = mDownloadTracker?.isDownloading(downloadingItem?.mGroupId.toString())
            if (isDownloading == true) {
                val cursor = downloadManager.query(query)
                if (cursor == null) {
                    logeExt("cursor null while cancel download")
                    Handler(Looper.getMainLooper()).post {
                        if (null != cursor) {
                            cursor.close();
                        }
                        emitter.onNext(false)
                        emitter.onComplete()
                    }
                    return@create
                }

                if (cursor.moveToFirst()) {
                    cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                    cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                    val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    // A download that has already succeeded is left alone, so its finished file is
                    // not deleted.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        cursor.close()
                        emitter.onNext(false)
                        emitter.onComplete()
                    } else {
                        // The tracker record is deleted first so its mLocalFilePath is still
                        // available to remove the saved directory. After that,
                        // DownloadManager.remove drops the queued request.
                        val downloadInfo = mDownloadTracker?.deleteDownload(downloadId)
                        downloadInfo?.let {
                            AppFileUtils.removeDirectory(File(it.mLocalFilePath))
                        }
                        downloadManager.remove(downloadId)
                        // The toast, the true emission and closing the cursor all run on the main
                        // looper, after the create block has already returned.
                        Handler(Looper.getMainLooper()).post {
                            if (mContext != null) {
                                showLongToast(mContext, "Download Canceled.")
                            }
                            emitter.onNext(true)
                            cursor?.close()
                            emitter.onComplete()
                        }

                    }
                } else {
                    cursor.close()
                    emitter.onNext(false)
                    emitter.onComplete()
                }
            } else {
                emitter.onNext(false)
                emitter.onComplete()
            }
        }
            .subscribeOn(Schedulers.io())
            .doOnNext {
                logdExt("Download Canceled onNext :$it")
            }
            .doOnError {
                logeExt("Native Download cancel Error :${it.localizedMessage}")
            }
            .doOnComplete {
                logdExt("Download Canceled doOnComplete")
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    @Synchronized
    @Throws(MalformedURLException::class)
    fun downloadFile(url:String, destinationParentPath: String, newFileName: String?): Long {
        val directories = getDirectoriesFromUrl(url)
        // Both extensions are removed wherever they occur in the name, so "a.png" becomes "a". The
        // fallback branch below then saves it as the hidden file ".a".
        val fileToBeSaved = getTheFileNameFromUrl(url).replace(".png","").replace(".jpg","")
        val requiredFileSaveDirectory = File(destinationParentPath, directories)
        // Branch order matters. The URL checks for ".pdf" and ".zip" come before the
        // destination-folder checks, so a pdf URL sent to "/ebook_cover/" still keeps its URL file
        // name. newFileName is concatenated as a string, so a null value becomes "null" in the
        // path.
        val newFile:File = if(url.contains(".pdf")) {
            File(requiredFileSaveDirectory.absolutePath + "/" + fileToBeSaved)
        }else if(url.contains(".zip")){
            File(requiredFileSaveDirectory.absolutePath + "/" + newFileName)
        }else if(destinationParentPath.contains("/ebook_epub/") ){
            File(requiredFileSaveDirectory.absolutePath + "/" + newFileName + ".zip")
        }else if(destinationParentPath.contains("/ebook_preview/")){
            File(requiredFileSaveDirectory.absolutePath + "/" + newFileName + ".epub")
        }else if(destinationParentPath.contains("/ebook_cover/")) {
            File(requiredFileSaveDirectory.absolutePath + "/" + newFileName + ".jpg")
        }else if(destinationParentPath.contains("/audiobooks_enc/")) {
            File(requiredFileSaveDirectory.absolutePath + "/" + newFileName)
        }else{
            File(requiredFileSaveDirectory.absolutePath + "/." + fileToBeSaved)
        }
        // The directory is created before enqueueing, because DownloadManager writes straight to
        // the destination URI.
        if (!requiredFileSaveDirectory.exists()) {
            requiredFileSaveDirectory.mkdirs()
        }
        // An existing file is never downloaded again. The -1 returned in that case makes
        // isDownloaded return false without running a query.
        if (!newFile.exists()) {
            logdExt("Destination Root :$directories, Finale Root :${requiredFileSaveDirectory.absolutePath}," +
                    " File Path :${newFile.absolutePath} ")
            val downloadManager =
                mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val downloadUri = Uri.parse(url)
            logdExt("Downloadable url :$url")
            val request = DownloadManager.Request(downloadUri)
            // The download may use Wi-Fi, mobile data or roaming, and it is hidden from the
            // Downloads UI and from the notification shade.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(true)
                .setVisibleInDownloadsUi(false)
                .setDestinationUri(Uri.fromFile(newFile))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
            return downloadManager.enqueue(request)
        }
        return -1
    }

    /**
     * Downloads synchronously inside the observable on the computation scheduler. It emits
     * percentages when the content length is known, then completes. An exception thrown inside the
     * create block reaches subscribers as onError.
     */
    @Synchronized
    fun downloadFileWithRx(sourceUrl:String, destinationPath: String ): Observable<Int> {
        return Observable.create<Int> { emitter ->
            val directory = File(File(destinationPath).parent)

            if (!directory.exists()) {
                directory.mkdirs()
            }
            // The connection is used to read the content length. The body itself is read through a
            // second stream opened with FirebasePerfUrlConnection.openStream on the same URL.
            val url = URL(sourceUrl)
            val urlConnection: URLConnection =
                FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
            urlConnection.connect()
            val lengthOfFile = urlConnection.contentLength
            // An existing file at destinationPath is overwritten.
            val inputStream = BufferedInputStream(FirebasePerfUrlConnection.openStream(url), 8192)
            val outputStream = FileOutputStream(destinationPath)
            try {
                var total: Long = 0
                val data = ByteArray(1024)
                var count: Int
                // Reads up to 1024 bytes at a time into the 8192-byte buffered stream. A progress
                // value is emitted after every write, so the same percentage can repeat.
                while (inputStream.read(data).also { count = it } != -1) {
                    total += count
                    outputStream.write(data, 0, count)
                    // contentLength is -1 when the server sends no length. In that case no
                    // percentages are emitted, only completion.
                    if (lengthOfFile > 0) {
                        // Computed in Long so that total * 100 cannot overflow. For example, 5120
                        // of 10240 bytes gives 50.
                        emitter.onNext((total * 100 / lengthOfFile).toInt())
                    }
                }


                outputStream.flush()
            } finally {
                outputStream.close()
                inputStream.close()
                (urlConnection as? HttpURLConnection)?.disconnect()
            }
            emitter.onComplete()
        }
            .subscribeOn(Schedulers.computation())
            .doOnError {
                logeExt("Rx Download Error " + it.localizedMessage)
            }
            .doOnNext {
                logdExt("Rx Download percentage :$it%")
            }
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Polls the DownloadManager row for downloadId in a loop on the io scheduler, querying again
     * as soon as each pass ends. It emits percentages from 2 to 97 while the download runs, 100 on
     * success, and completes when the tracker stops reporting the group or the row fails.
     */
    @Synchronized
    fun getProgressObservable(downloadId: Long): Observable<Int> {
        return Observable.create<Int> { emitter ->
            if (downloadId != 0L) {
                val downloadManager =
                    mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                var isDownloadFinished = false
                while (!isDownloadFinished) {
                    try {
                        val downloadingItem = mDownloadTracker?.getDownloadInfo(downloadId)
                        val isDownloading = mDownloadTracker?.isDownloading(downloadingItem?.mGroupId.toString())
                        // The !! throws when the tracker is null. The outer catch turns that into
                        // a logged error and onComplete.
                        val isCurrentlyDownloading = isDownloading!!

                        // An inactive group completes the stream but still runs this pass's query.
                        // The loop ends after this pass.
                        if (!isCurrentlyDownloading) {
                            isDownloadFinished = true
                            emitter.onComplete()
                        }
                        val query = DownloadManager.Query()
                        query.setFilterById(downloadId)
                        val cursor = downloadManager.query(query)
                        // A missing cursor is reported as finished with 100.
                        if (cursor == null) {
                            isDownloadFinished = true
                            emitter.onNext(100)
                            emitter.onComplete()
                        }

                        // use closes the cursor when the block exits, including when it exits by
                        // an exception.
                        cursor.use { cursorFetchedData ->
                            if (cursorFetchedData?.moveToFirst()!!) {
                                val downloaded =
                                    cursorFetchedData.getInt(cursorFetchedData.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                                val total =
                                    cursorFetchedData.getInt(cursorFetchedData.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                                val status =
                                    cursorFetchedData.getInt(cursorFetchedData.getColumnIndex(DownloadManager.COLUMN_STATUS))

                                // Success emits 100 and ends the loop after this pass. The ratio
                                // step below never emits 100 itself.
                                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                    isDownloadFinished = true
                                    emitter.onNext(100)
                                } else if (status == DownloadManager.STATUS_FAILED) {

                                    // On failure the tracker record and saved directory are
                                    // removed first, then the reason is mapped to a toast.
                                    val downloadInfo = mDownloadTracker?.deleteDownload(downloadId)
                                    downloadInfo?.let {
                                        AppFileUtils.removeDirectory(File(it.mLocalFilePath))
                                    }

                                    try {
                                        val reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))
                                        // Each reason branch posts to the main looper a toast,
                                        // setting the finish flag, closing the cursor and
                                        // completion. The insufficient-space reason gets its own
                                        // message; cannot-resume gets a retry hint.
                                        when (reason) {
                                            DownloadManager.ERROR_CANNOT_RESUME -> {
                                                Handler(Looper.getMainLooper()).post {
                                                    if (mContext != null) {
                                                        showLongToast(mContext, "unable to resume, try again.")
                                                    }
                                                    isDownloadFinished = true
                                                    if (null != cursor) {
                                                        cursor.close();
                                                    }
                                                    emitter.onComplete()
                                                }


                                            }

                                            DownloadManager.ERROR_INSUFFICIENT_SPACE -> {
                                                Handler(Looper.getMainLooper()).post {
                                                    if (mContext != null) {
                                                        showLongToast(
                                                            mContext,
                                                            "unable to download northwind file, there is no sufficient space."
                                                        )
                                                    }
                                                    isDownloadFinished = true
                                                    if (null != cursor) {
                                                        cursor.close();
                                                    }
                                                    emitter.onComplete()

                                                }
                                            }

                                            DownloadManager.ERROR_FILE_ERROR -> {
                                                Handler(Looper.getMainLooper()).post {
                                                    if (mContext != null) {
                                                        showLongToast(
                                                            mContext,
                                                            "unable to download northwind file."
                                                        )
                                                    }
                                                    isDownloadFinished = true
                                                    if (null != cursor) {
                                                        cursor.close();
                                                    }
                                                    emitter.onComplete()

                                                }
                                            }
                                            else -> {


                                                Handler(Looper.getMainLooper()).post {
                                                    if (mContext != null) {
                                                        showLongToast(
                                                            mContext,
                                                            "unable to download northwind file."
                                                        )
                                                    }
                                                    isDownloadFinished = true
                                                    if (null != cursor) {
                                                        cursor.close();
                                                    }
                                                    emitter.onComplete()

                                                }
                                            }
                                        }
                                    } catch (e: Exception) {
                                        logdExt("Download Failed")
                                        isDownloadFinished = true
                                        cursor.close()
                                        emitter.onComplete()
                                    }


                                }
                                try {
                                    // For example, 3,000,000 of 10,000,000 bytes gives 30. Long
                                    // division by a total of 0 throws ArithmeticException, which
                                    // is logged and skipped. An unknown total of -1 gives a
                                    // negative ratio, which is never emitted.
                                    val ratio = (downloaded * 100L / total).toInt()
                                    // Values are emitted only when inside 2..97, so 0, 1, 98 and
                                    // 99 are never emitted. Completion is signalled by the 100
                                    // from the success branch.
                                    val shouldEmit = ratio in 2..97
                                    if (shouldEmit) {
                                        emitter.onNext(ratio)
                                    }
                                } catch (ex: ArithmeticException) {
                                    logdExt("Native Download ArithmeticException")
                                }
                                cursor?.close()
                            }
                        }

                    } catch (e: Exception) {
                        logeExt("progress error : " + e.localizedMessage)
                        emitter.onComplete()
                    }

                }
            }

            // Reached after the loop ends, or at once for id 0.
            emitter.onComplete()

        }
            .subscribeOn(Schedulers.io())
            .doOnNext { logdExt("Native Download progress percentage :$it") }
            .doOnError { logeExt("Native Download Progress Error :${it.localizedMessage}") }
            .doOnDispose {
                logeExt("observable has been disposed")
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Queries DownloadManager synchronously. It returns true only when a row for the id exists and
     * its status is STATUS_SUCCESSFUL. The -1 from downloadFile, a missing row and any other
     * status all give false.
     */
    fun isDownloaded(id: Long) :Boolean{
       if (id != -1L) {
        val downloadManager =
            mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val query = DownloadManager.Query()
        query.setFilterById(id)
         val cursor = downloadManager.query(query)
           if (!cursor.moveToFirst()) {
               cursor.close()
               return false
           }
         val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))

        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            cursor.close()
            return true
        }
        cursor.close()
        }
        return false
    }
}
