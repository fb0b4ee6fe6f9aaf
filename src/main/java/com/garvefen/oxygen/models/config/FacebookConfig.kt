/*
 * Carries one nullable app id taken from the "app-id" JSON key, and parcels it as a single string.
 */
package com.garvefen.oxygen.models.config

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FacebookConfig : Parcelable {

    @Expose
    @SerializedName("app-id")
    var appId: String? = null

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null appId is written as a null string and comes back as null from readString.
        parcel.writeString(appId)
    }

    /**
     * A no-argument constructor for Gson, which the Parcel constructor also delegates to.
     */
    constructor()
    constructor(`in`: Parcel) : this() {
        appId = `in`.readString()
    }

    companion object CREATOR : Parcelable.Creator<FacebookConfig> {
        override fun createFromParcel(parcel: Parcel): FacebookConfig {
            return FacebookConfig(parcel)
        }

        override fun newArray(size: Int): Array<FacebookConfig?> {
            return arrayOfNulls(size)
        }
    }
}
