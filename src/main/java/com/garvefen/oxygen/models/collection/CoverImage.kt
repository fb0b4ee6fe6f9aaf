/*
 * Maps a cover image from JSON via Gson and moves it through a Parcel as key, nested metadata,
 * then URL, in the order the constructor reads them back.
 */
package com.garvefen.oxygen.models.collection

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.garvefen.oxygen.models.story.ImageMetaData

/**
 * The cover image of a collection (a magazine issue, a series or an audiobook).
 */
class CoverImage() : Parcelable {

    @SerializedName("cover-image-s3-key")
    @Expose
    var coverImageS3Key: String? = null

    @SerializedName("cover-image-metadata")
    @Expose
    var coverImageMetadata: ImageMetaData? = null

    @SerializedName("cover-image-url")
    @Expose
    var coverImageUrl: String? = null

    constructor(parcel: Parcel) : this() {
        coverImageS3Key = parcel.readString()
        // The ImageMetaData class loader lets the Parcel find the nested type's creator; a null
        // written by writeParcelable reads back as null.
        coverImageMetadata = parcel.readParcelable(ImageMetaData::class.java.classLoader)
        coverImageUrl = parcel.readString()
    }

    /**
     * Must stay in step with the Parcel constructor: the metadata sits between the two strings.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(coverImageS3Key)
        parcel.writeParcelable(coverImageMetadata, flags)
        parcel.writeString(coverImageUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CoverImage> {
        override fun createFromParcel(parcel: Parcel): CoverImage {
            return CoverImage(parcel)
        }

        override fun newArray(size: Int): Array<CoverImage?> {
            return arrayOfNulls(size)
        }
    }
}
