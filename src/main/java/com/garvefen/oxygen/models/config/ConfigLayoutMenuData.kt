/*
 * Carries one nullable colour string from the "color" JSON key and parcels it as a single string.
 */
package com.garvefen.oxygen.models.config

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ConfigLayoutMenuData : Parcelable {

    @Expose
    @SerializedName("color")
    var color: String? = null

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The only value written, so the Parcel constructor reads exactly one string back.
        parcel.writeString(color)
    }

    /**
     * The Parcel constructor delegates here first, leaving color null until readString overwrites
     * it.
     */
    constructor()
    constructor(`in`: Parcel) : this() {
        color = `in`.readString()
    }

    companion object CREATOR : Parcelable.Creator<ConfigLayoutMenuData> {
        override fun createFromParcel(parcel: Parcel): ConfigLayoutMenuData {
            return ConfigLayoutMenuData(parcel)
        }

        override fun newArray(size: Int): Array<ConfigLayoutMenuData?> {
            return arrayOfNulls(size)
        }
    }
}
