/*
 * Wraps the list found under the JSON key "story-collections" for Gson decoding and Parcel
 * transport. Elements are written with writeTypedList and rebuilt with StoryCollection.CREATOR, so
 * the write and read sides must agree on that element type.
 */
package com.garvefen.oxygen.models.collection

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StoryCollectionsResponse : Parcelable {
    @Expose
    @SerializedName("story-collections")
    @get:JvmName("storyCollections")
    @set:JvmName("storyCollections")
    var storyCollections:List<StoryCollection> = ArrayList()

    /**
     * Gson uses this no-argument constructor when it exists, so the list stays empty if the key is
     * absent.
     */
    constructor()

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(storyCollections)
    }

    constructor(parcel: Parcel) :this() {
        // !! holds for parcels from writeToParcel, because the non-null list is always written.
        storyCollections = parcel.createTypedArrayList(StoryCollection.CREATOR)!!
    }

    companion object CREATOR : Parcelable.Creator<StoryCollectionsResponse> {
        override fun createFromParcel(parcel: Parcel): StoryCollectionsResponse {
            return StoryCollectionsResponse(parcel)
        }

        override fun newArray(size: Int): Array<StoryCollectionsResponse?> {
            return arrayOfNulls(size)
        }
    }
}
