package com.garvefen.oxygen.models.collection

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A magazine issue: its collection and the page images that make up the issue. It travels
 * through a Parcel as its JSON; an empty Parcel gives an empty response.
 */
class MagazineResponse() : Parcelable {

    @SerializedName("collection")
    @Expose
    var mCollectionResponse: CollectionResponse? = null

    @SerializedName("magazine-images")
    @Expose
    var mMagazineImages: ArrayList<MagazineImage>? = null

    /**
     * A deep copy, so the copy's lists can be changed without touching this response.
     */
    fun duplicate(): MagazineResponse {
        return GSON.fromJson(GSON.toJson(this), MagazineResponse::class.java)
    }

    class MagazineImage {
        @SerializedName("image-s3-key")
        @Expose
        var imageS3Key: String? = null
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(GSON.toJson(this))
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MagazineResponse> {
        private val GSON = Gson()

        override fun createFromParcel(parcel: Parcel): MagazineResponse {
            val json = parcel.readString() ?: return MagazineResponse()
            return GSON.fromJson(json, MagazineResponse::class.java)
        }

        override fun newArray(size: Int): Array<MagazineResponse?> {
            return arrayOfNulls(size)
        }
    }
}
