/*
 * Describes a special offer (title, description, banner and a list of feature strings) that Gson
 * fills from JSON and that can be sent through a Parcel. writeToParcel and SpecialOffersCreator
 * handle the four fields in the same order, so reordering one side breaks the other.
 */
package com.garvefen.vikatan.subscribe.model

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SpecialOffers(
    @Expose
    @SerializedName("title")
    val title: String? = null,

    @Expose
    @SerializedName("description")
    val description: String? = null,

    @Expose
    @SerializedName("banner")
    val banner: String? = null,

    @Expose
    @SerializedName("features")
    val features: ArrayList<String>? = null
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SpecialOffers> = SpecialOffersCreator()
    }

    class SpecialOffersCreator : Parcelable.Creator<SpecialOffers> {
        override fun createFromParcel(parcel: Parcel) =
            SpecialOffers(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.createStringArrayList()
            )

        override fun newArray(size: Int) = arrayOfNulls<SpecialOffers>(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)
        out.writeString(description)
        out.writeString(banner)
        // A null list is written as a marker that createStringArrayList reads back as null, so a
        // missing features list stays null rather than becoming empty.
        out.writeStringList(features)
    }

}
