/*
 * Maps one entity from JSON through Gson and moves it through a Parcel as three strings, id, name
 * and type, in that order on both sides. Its CREATOR is what EntitiesMetaData hands to
 * createTypedArrayList.
 */
package com.garvefen.oxygen.models.entities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * An entity a collection is tied to, such as the magazine an issue belongs to.
 */
class EntityItem() : Parcelable {

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("type")
    @Expose
    var type: String? = null

    /**
     * Each of the three strings may be null and reads back as null; swapping two reads would swap
     * the values silently.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        name = parcel.readString()
        type = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EntityItem> {
        override fun createFromParcel(parcel: Parcel): EntityItem {
            return EntityItem(parcel)
        }

        override fun newArray(size: Int): Array<EntityItem?> {
            return arrayOfNulls(size)
        }
    }
}
