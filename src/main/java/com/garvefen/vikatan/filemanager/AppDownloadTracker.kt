/*
 * Keeps a record of app downloads as a map from download id to AppDownloadInfo, stored as one Gson
 * JSON string in preferences. Each operation loads the whole map, reads or changes it, and writes
 * it back when it changed. Every public method is synchronized on the single tracker, so these
 * read-modify-write cycles do not interleave within the process. Group ids tie several download
 * ids to one item, and the lookups search by group or by id.
 */
package com.garvefen.vikatan.filemanager

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garvefen.oxygen.utils.widgets.logdExt
import com.garvefen.vikatan.GarveFen
import app.preferences.LocalPreferenceManager

class AppDownloadTracker private constructor() {

    companion object {
        private var mInstance: AppDownloadTracker? = null

        /**
         * Despite its name, this returns the one shared tracker and creates it only on the first
         * call.
         */
        @Synchronized
        fun newInstance(): AppDownloadTracker {
            if (mInstance == null) {
                mInstance = AppDownloadTracker()
            }
            return mInstance!!
        }
    }

    /**
     * Preferences are bound to the application object at construction.
     */
    private var mPrefs: LocalPreferenceManager = LocalPreferenceManager(GarveFen.mInstance)

    @Synchronized
    private fun saveModifications(downloadMap: HashMap<Long, AppDownloadInfo>) {
        val json = Gson().toJson(downloadMap)
        mPrefs.setString("PREFS_DOWNLOAD_TRACKER", json)
    }

    @Synchronized
    fun addDownloadInfo(
        downloadId: Long,
        groupId: String,
        fileType: String,
        featureType: String,
        downloadedFilePath: String? = null,
        password: String
    ) {

        val downloadInfo = AppDownloadInfo()
        downloadInfo.mFileType = fileType
        downloadInfo.mGroupId = groupId
        downloadInfo.mFeatureType = featureType
        downloadInfo.mLocalFilePath = downloadedFilePath
        downloadInfo.mZipPassword = password
        val downloadMap = getAllDownloadInfo()
        // Adding an id that already exists replaces its earlier entry.
        downloadMap[downloadId] = downloadInfo
        // The zip password is kept out of the log
        logdExt("save download info :${downloadInfo.copy(mZipPassword = null)}")
        saveModifications(downloadMap)
    }

    @Synchronized
    fun deleteDownload(downloadId: Long): AppDownloadInfo? {
        val downloadMap = getAllDownloadInfo()
        // The map is saved even when the id was absent, in which case null is returned.
        val info = downloadMap.remove(downloadId)
        saveModifications(downloadMap)
        // The zip password is kept out of the log
        logdExt("delete download info :${info?.copy(mZipPassword = null)}")
        return info
    }

    @Synchronized
    fun getAllDownloadInfo(): HashMap<Long, AppDownloadInfo> {
        val dataMap = HashMap<Long, AppDownloadInfo>()
        val json = mPrefs.getString("PREFS_DOWNLOAD_TRACKER")
        if (!TextUtils.isEmpty(json)) {
            // The TypeToken lets Gson turn the JSON object's string keys back into Long ids. On
            // this path the method returns early, so the log below runs only when nothing was
            // stored.
            return Gson().fromJson<HashMap<Long, AppDownloadInfo>>(
                json,
                object : TypeToken<HashMap<Long, AppDownloadInfo>>() {}.type
            )
        }
        logdExt("All downloads info :$dataMap")
        return dataMap
    }

    @Synchronized
    fun getDownloadCount(downloadId: Long): Long {
        val downloadMap = getAllDownloadInfo()
        // The count includes the download itself. For example, three entries with group "g1" give
        // 3 for any of their ids, and an unknown id gives 0.
        val downloadInfo = downloadMap[downloadId] ?: return 0
        val groupId = downloadInfo.mGroupId
        var count: Long = 0
        for ((_, value) in downloadMap) {
            // A null group id matches other entries whose group is also null.
            if (groupId.equals(value.mGroupId)) {
                count++
            }
        }
        return count
    }

    @Synchronized
    fun getDownloadId(groupId: String): Long {
        val downloadMap = getAllDownloadInfo()
        val iterator = downloadMap.entries.iterator()
        // HashMap order is unspecified, so when several ids share a group, which one is returned
        // is not fixed. -1 means no match.
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (groupId == entry.value.mGroupId) {
                return entry.key
            }
        }
        return -1
    }

    @Synchronized
    fun getDownloadInfo(downloadId: Long): AppDownloadInfo? {
        return getAllDownloadInfo()[downloadId]
    }

    @Synchronized
    fun getFeatureType(downloadId: Long): String? {
        return getAllDownloadInfo()[downloadId]?.mFeatureType
    }

    @Synchronized
    fun isAppDownload(downloadId: Long): Boolean {
        return getAllDownloadInfo()[downloadId] != null
    }

    @Synchronized
    fun isDownloading(groupId: String): Boolean {
        val downloadMap = getAllDownloadInfo()
        for ((_, value) in downloadMap) {
            // Any tracked entry with this group counts, whether or not its file has finished
            // downloading.
            if (groupId == value.mGroupId) {
                return true
            }
        }
        return false
    }
}
