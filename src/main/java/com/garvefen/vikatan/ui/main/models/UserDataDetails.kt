/*
 * Carries a saved account's user name and legacy info as Gson maps them from JSON, and passes them
 * between components as a Parcelable that writes and reads the two strings in the same order.
 */
package com.garvefen.vikatan.ui.main.models

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@SuppressLint("ParcelCreator")
data class UserDataDetails(
    @Expose
    @SerializedName("username")
    var username: String ?= null,
    @Expose
    @SerializedName("legacy_info")
    var legacy_info: String ?= null
) :Parcelable {

    // Names callers use: the saved account's user name and its legacy info.
    val vikUser: String? get() = username
    val user: String? get() = legacy_info

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {

        out.writeString(username)
        // Order matters: the creator reads username first, so swapping these writes would silently
        // swap the values, since both are strings.
        out.writeString(legacy_info)
    }

    class UserDataDetailsCreator :Parcelable.Creator<UserDataDetails> {
        override fun createFromParcel(parcel: Parcel): UserDataDetails {
            return UserDataDetails(
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<UserDataDetails?> {
            return arrayOfNulls(size)
        }

    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserDataDetails> = UserDataDetailsCreator()
    }
}
