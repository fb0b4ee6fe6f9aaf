package com.garvefen.oxygen.models.config

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PublisherSettings : Parcelable {

    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("copyright")
    var copyright: String? = null

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(copyright)
    }

    constructor()
    /**
     * Starts with both fields null through this(), then reads them in write order; a null written
     * for either comes back as null.
     */
    constructor(`in`: Parcel) : this() {
        title = `in`.readString()
        copyright = `in`.readString()
    }

    companion object CREATOR : Parcelable.Creator<PublisherSettings> {
        override fun createFromParcel(parcel: Parcel): PublisherSettings {
            return PublisherSettings(parcel)
        }

        override fun newArray(size: Int): Array<PublisherSettings?> {
            return arrayOfNulls(size)
        }
    }
}
