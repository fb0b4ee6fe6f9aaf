/*
 * Models a story tag that Gson fills from JSON and that also crosses a Parcel through hand-written
 * code. The Parcel constructor must read id, name and slug in the same order writeToParcel writes
 * them, since a Parcel holds values by position only.
 */
package com.garvefen.oxygen.models.story

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Tag() : Parcelable {

    @SerializedName("id")
    @Expose
    var id: Long? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("slug")
    @Expose
    var slug: String? = null

    constructor(parcel: Parcel) : this() {
        // readValue returns null when writeValue was given a null id, so a tag without an id keeps
        // a null id after the trip.
        id = parcel.readValue(Long::class.java.classLoader) as? Long
        name = parcel.readString()
        slug = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(name)
        parcel.writeString(slug)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The name alone, so a tag list prints as "[budget, politics]" in analytics properties.
     */
    override fun toString(): String {
        // A tag with no name prints as an empty string, not as "null".
        return name ?: ""
    }

    /**
     * Named CREATOR so Metadata can pass the companion itself to createTypedArrayList.
     */
    companion object CREATOR : Parcelable.Creator<Tag> {
        override fun createFromParcel(parcel: Parcel): Tag {
            return Tag(parcel)
        }

        override fun newArray(size: Int): Array<Tag?> {
            return arrayOfNulls(size)
        }
    }
}
