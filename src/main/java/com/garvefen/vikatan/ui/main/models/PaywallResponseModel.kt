/*
 * Holds a paywall widget description parsed from JSON, made up of two flags and five required
 * strings, and makes it Parcelable. writeToParcel and PaywallResponseModelCreator must agree on
 * the field order. The static CREATOR field hands that creator to the platform.
 */
package com.garvefen.vikatan.ui.main.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PaywallResponseModel(
        @Expose
        @SerializedName("autoRender")
    val autoRender: Boolean,
        @Expose
        @SerializedName("content")
    val content: String,
        @Expose
        @SerializedName("displayOn")
    val displayOn: String,
        @Expose
        @SerializedName("modal")
    val modal: Boolean,
        @Expose
        @SerializedName("modalSize")
    val modalSize: String,
        @Expose
        @SerializedName("uid")
    val uid: String,
        @Expose
        @SerializedName("widgetName")
    val widgetName: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Each boolean is written as an int, 1 for true and 0 for false. The creator treats any
        // non-zero int as true.
        out.writeInt(if (autoRender) 1 else 0)
        out.writeString(content)
        out.writeString(displayOn)
        out.writeInt(if (modal) 1 else 0)
        out.writeString(modalSize)
        out.writeString(uid)
        out.writeString(widgetName)
    }
    class PaywallResponseModelCreator : Parcelable.Creator<PaywallResponseModel> {
        override fun createFromParcel(parcel: Parcel): PaywallResponseModel {
            // Values are read in writeToParcel order: a flag, two strings, a flag, then three
            // strings. The properties are non-null, so each string read is asserted non-null.
            return PaywallResponseModel(
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!

            )
        }

        override fun newArray(size: Int): Array<PaywallResponseModel?> {
            return arrayOfNulls(size)
        }

    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaywallResponseModel> = PaywallResponseModelCreator()
    }
}
