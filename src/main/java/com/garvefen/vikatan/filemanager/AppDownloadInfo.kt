/*
 * A parcelable record describing one tracked download: its group, feature and file type, local
 * path and zip password. It is written field by field and rebuilt from a Parcel in the same order.
 */
package com.garvefen.vikatan.filemanager

import android.os.Parcel
import android.os.Parcelable

data class AppDownloadInfo(
    var mGroupId: String? = null,
    var mFeatureType: String? = null,
    var mFileType: String? = null,
    var mLocalFilePath: String? = null,
    var mZipPassword: String? = null
) : Parcelable {
    /**
     * 0 means the parcel contains no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AppDownloadInfo> {
        override fun createFromParcel(parcel: Parcel): AppDownloadInfo {
            // The fields are read in the order writeToParcel writes them; changing either side
            // alone would swap field values.
            return AppDownloadInfo(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<AppDownloadInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mGroupId)
        dest.writeString(mFeatureType)
        dest.writeString(mFileType)
        dest.writeString(mLocalFilePath)
        dest.writeString(mZipPassword)
    }
}
