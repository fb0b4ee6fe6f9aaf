/*
 * Carries a status, title and message that Gson parses from JSON, with the keys title and msg
 * mapped to mResponseTitle and mResponseMessage, and makes them Parcelable. writeToParcel writes
 * the three strings in order, and OfferActivationMessageCreator reads them back by position. The
 * static CREATOR field exposes that creator to the platform.
 */
package com.garvefen.vikatan.ui.main.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class OfferActivationMessage(
        @Expose
        @SerializedName("status")
        var status: String? = null,
        @Expose
        @SerializedName("title")
        var mResponseTitle: String? = null,
        @Expose
        @SerializedName("msg")
        var mResponseMessage: String? = null
) : Parcelable {


    override fun describeContents(): Int {
        return 0
    }


    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(status)
        out.writeString(mResponseTitle)
        out.writeString(mResponseMessage)
    }


    /**
     * Reads the three strings in constructor order, so any reordering of fields must also change
     * writeToParcel.
     */
    class OfferActivationMessageCreator : Parcelable.Creator<OfferActivationMessage> {
        override fun createFromParcel(parcel: Parcel): OfferActivationMessage {
            return OfferActivationMessage(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<OfferActivationMessage?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OfferActivationMessage> = OfferActivationMessageCreator()
    }
}
