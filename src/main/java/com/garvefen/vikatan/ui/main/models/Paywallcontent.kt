/*
 * Holds the button text, description, subtitle and title for a paywall, parsed from JSON by Gson,
 * and makes them Parcelable. The four strings are written in order, and PaywallcontentCreator,
 * exposed through the static CREATOR field, reads them back in the same order.
 */
package com.garvefen.vikatan.ui.main.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Paywallcontent(
        @Expose
        @SerializedName("btn_text")
    val btn_text: String,
        @Expose
        @SerializedName("paywall_description")
    val paywall_description: String,
        @Expose
        @SerializedName("paywall_subtitle")
    val paywall_subtitle: String,
        @Expose
        @SerializedName("paywall_title")
    val paywall_title: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only strings are written, with no flags or numbers, so the parcel holds just these four
     * strings one after another.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(btn_text)
        out.writeString(paywall_description)
        out.writeString(paywall_subtitle)
        out.writeString(paywall_title)

    }

    class PaywallcontentCreator : Parcelable.Creator<Paywallcontent> {
        override fun createFromParcel(parcel: Parcel): Paywallcontent {
            // All four properties are non-null strings, so each read is asserted non-null. The
            // positional order must match writeToParcel exactly.
            return Paywallcontent(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!

            )
        }
        override fun newArray(size: Int): Array<Paywallcontent?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Paywallcontent> = PaywallcontentCreator()
    }
}
