/*
 * Maps a section's id, names and slug from JSON via Gson and moves them through a Parcel as four
 * strings. The Parcel constructor and writeToParcel keep the same order: id, name, display name,
 * slug.
 */
package com.garvefen.oxygen.models.sections

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Section() : Parcelable {

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    /**
     * Maps the display-name key; name and displayName are separate values from the JSON.
     */
    @SerializedName("display-name")
    @Expose
    var displayName: String? = null

    @SerializedName("slug")
    @Expose
    var slug: String? = null

    /**
     * Reads the four strings in write order; a null string reads back as null, and a swapped read
     * would mix up name and displayName without error.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        name = parcel.readString()
        displayName = parcel.readString()
        slug = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(displayName)
        parcel.writeString(slug)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Metadata can pass the companion itself to createTypedArrayList.
     */
    companion object CREATOR : Parcelable.Creator<Section> {
        override fun createFromParcel(parcel: Parcel): Section {
            return Section(parcel)
        }

        override fun newArray(size: Int): Array<Section?> {
            return arrayOfNulls(size)
        }
    }
}
