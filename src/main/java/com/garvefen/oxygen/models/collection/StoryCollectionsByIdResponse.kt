/*
 * Wraps the list of story collections found under the JSON key "collections", so Gson can decode a
 * response into it and Android can pass it in a Parcel. The list is written with writeTypedList
 * and read back with StoryCollectionById.CREATOR, so both sides must use that element type.
 */
package com.garvefen.oxygen.models.collection

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StoryCollectionsByIdResponse : Parcelable {
    @Expose
    @SerializedName("collections")
    @get:JvmName("storyCollections")
    @set:JvmName("storyCollections")
    var storyCollections:List<StoryCollectionById> = ArrayList()

    constructor()
    /**
     * Starts from the empty default through this(), then replaces it with the list read from the
     * parcel; !! holds for parcels written by writeToParcel, since the property is never null.
     */
    constructor(parcel: Parcel) :this() {
        storyCollections = parcel.createTypedArrayList(StoryCollectionById.CREATOR)!!
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(storyCollections)
    }

    companion object CREATOR : Parcelable.Creator<StoryCollectionsByIdResponse> {
        override fun createFromParcel(parcel: Parcel): StoryCollectionsByIdResponse {
            return StoryCollectionsByIdResponse(parcel)
        }

        override fun newArray(size: Int): Array<StoryCollectionsByIdResponse?> {
            return arrayOfNulls(size)
        }
    }
}
