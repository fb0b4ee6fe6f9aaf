/*
 * Holds a snapshot body read from JSON by Gson and passes it through a Parcel as a single string.
 */
package com.garvefen.oxygen.models.collection

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A collection's snapshot: the HTML body shown as its description.
 */
class CollectionSnapshot() : Parcelable {

    /**
     * Private, so it is set only by Gson and by the Parcel constructor; other code reads it
     * through snapshotBody.
     */
    @SerializedName("body")
    @Expose
    private var body: String? = null

    /**
     * A null body was written as a null string and reads back as null.
     */
    constructor(parcel: Parcel) : this() {
        body = parcel.readString()
    }

    fun snapshotBody(): String? {
        return body
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(body)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CollectionSnapshot> {
        override fun createFromParcel(parcel: Parcel): CollectionSnapshot {
            return CollectionSnapshot(parcel)
        }

        override fun newArray(size: Int): Array<CollectionSnapshot?> {
            return arrayOfNulls(size)
        }
    }
}
