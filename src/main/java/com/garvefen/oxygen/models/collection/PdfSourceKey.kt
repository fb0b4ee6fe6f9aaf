/*
 * Carries one PDF location from JSON, filled by Gson, and through a Parcel as one string.
 */
package com.garvefen.oxygen.models.collection

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Where a magazine issue's PDF is stored.
 */
class PdfSourceKey() : Parcelable {

    /**
     * Null when the JSON has no pdf-file-url key; a null value also crosses the Parcel as null.
     */
    @SerializedName("pdf-file-url")
    @Expose
    var pdfFileUrl: String? = null

    constructor(parcel: Parcel) : this() {
        pdfFileUrl = parcel.readString()
    }

    /**
     * Writes only the URL, matching the single read in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pdfFileUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PdfSourceKey> {
        override fun createFromParcel(parcel: Parcel): PdfSourceKey {
            return PdfSourceKey(parcel)
        }

        override fun newArray(size: Int): Array<PdfSourceKey?> {
            return arrayOfNulls(size)
        }
    }
}
