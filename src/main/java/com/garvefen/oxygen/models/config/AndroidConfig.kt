/*
 * Carries one nullable notification style taken from the "notification-style" JSON key, and
 * parcels it as a single string.
 */
package com.garvefen.oxygen.models.config

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AndroidConfig : Parcelable {

    @Expose
    @SerializedName("notification-style")
    var notificationStyle: String? = null

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeString accepts null, and readString returns it, so an unset style round-trips as
        // null.
        parcel.writeString(notificationStyle)
    }

    /**
     * A no-argument constructor for Gson, which the Parcel constructor also delegates to before
     * reading.
     */
    constructor()
    constructor(`in`: Parcel) : this() {
        notificationStyle = `in`.readString()
    }

    companion object CREATOR : Parcelable.Creator<AndroidConfig> {
        override fun createFromParcel(parcel: Parcel): AndroidConfig {
            return AndroidConfig(parcel)
        }

        override fun newArray(size: Int): Array<AndroidConfig?> {
            return arrayOfNulls(size)
        }
    }
}
