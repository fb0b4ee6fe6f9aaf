/*
 * Describes one library entry, which is of type "magazine" by default and has download and
 * selection flags, and flattens it to a Parcel. writeToParcel and the Parcel constructor go
 * through the same eight fields in the same order, and the companion CREATOR builds instances
 * through that constructor.
 */
package com.garvefen.vikatan.ui.main.models

import android.os.Parcel
import android.os.Parcelable

class MyLibraryItemModel() : Parcelable {
    var itemId: String? = null
    var title: String? = null
    var date: String? = null
    var imageUrl: String? = null
    var link: String? = null
    var isDownloaded = false
    var type = "magazine"
    var isSelected=false

    // Callers also use these names for the two flags.
    var downloaded: Boolean
        get() = isDownloaded
        /**
         * This setter is renamed because a plain setter would compile to setDownloaded, the same
         * JVM name as the setter generated for isDownloaded. The same applies to the selected
         * setter below.
         */
        @JvmName("assignDownloaded") set(value) { isDownloaded = value }
    var selected: Boolean
        get() = isSelected
        @JvmName("assignSelected") set(value) { isSelected = value }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(itemId)
        dest.writeString(title)
        dest.writeString(date)
        dest.writeString(imageUrl)
        dest.writeString(link)
        // Each boolean is written as one byte, 1 or 0. The constructor reads any non-zero byte
        // back as true.
        dest.writeByte((if (isDownloaded) 1 else 0).toByte())
        dest.writeString(type)
        dest.writeByte((if (isSelected) 1 else 0).toByte());
    }

    constructor(`in`: Parcel) : this() {
        itemId = `in`.readString()
        title = `in`.readString()
        date = `in`.readString()
        imageUrl = `in`.readString()
        link = `in`.readString()
        isDownloaded = `in`.readByte().toInt() != 0
        // type is non-null and is always written as a string, so this assertion holds for parcels
        // that this class wrote.
        type = `in`.readString()!!
        isSelected=`in`.readByte().toInt()!=0
    }

    companion object CREATOR : Parcelable.Creator<MyLibraryItemModel> {
        override fun createFromParcel(`in`: Parcel): MyLibraryItemModel {
            return MyLibraryItemModel(`in`)
        }

        override fun newArray(size: Int): Array<MyLibraryItemModel?> {
            return arrayOfNulls(size)
        }
    }
}
