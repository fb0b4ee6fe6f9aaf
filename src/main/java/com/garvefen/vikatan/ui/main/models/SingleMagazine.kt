/*
 * Describes one magazine issue parsed from JSON by Gson, including ids, date, URLs, a description,
 * a subscription name and two optional Int values, and makes it Parcelable. writeToParcel writes
 * the strings, and writes each nullable Int as a presence marker followed by its value.
 * SingleMagazineCreator reads the same sequence back into the constructor. The static CREATOR
 * field exposes that creator to the platform.
 */
package com.garvefen.vikatan.ui.main.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SingleMagazine(
    @Expose
    @SerializedName("iss_id")
    var issId: String? = null,
    @Expose
    @SerializedName("iss_date")
    var issDate: String? = null,
    @Expose
    @SerializedName("downloadable")
    var downloadable: String? = null,
    @Expose
    @SerializedName("wrapper_url")
    var wrapperUrl: String? = null,
    @Expose
    @SerializedName("download_url")
    var downloadUrl: String? = null,
    @Expose
    @SerializedName("description")
    var description: String? = null,
    @Expose
    @SerializedName("preview_url")
    var previewUrl: String? = null,
    @Expose
    @SerializedName("ios_uid")
    var iosUid: String? = null,
    @Expose
    @SerializedName("subsname")
    var subsname: String? = null,
    @Expose
    @SerializedName("subprice")
    var subprice: Int? = null,
    @Expose
    @SerializedName("ui_version")
    var uiVersion: String? = null,
    @Expose
    @SerializedName("apple_tier_singleissue_inr")
    var appleTierSingleissueInr: Int? = null,
) : Parcelable {


    override fun describeContents(): Int {
        return 0
    }


    override fun writeToParcel(pc: Parcel, flags: Int) {
        pc.writeString(issId)
        pc.writeString(issDate)
        pc.writeString(downloadable)
        pc.writeString(wrapperUrl)
        pc.writeString(downloadUrl)
        pc.writeString(description)
        pc.writeString(previewUrl)
        pc.writeString(iosUid)
        pc.writeString(subsname)
        // A Parcel int cannot hold null, so a marker goes first. A null value writes only 0, while
        // a subprice of 49 writes 1 and then 49.
        if (subprice == null) {
            pc.writeInt(0)
        } else {
            pc.writeInt(1)
            pc.writeInt(subprice!!)
        }
        pc.writeString(uiVersion)
        // The second nullable Int uses the same marker scheme. It comes after uiVersion, which
        // matches the read order in the creator.
        if (appleTierSingleissueInr == null) {
            pc.writeInt(0)
        } else {
            pc.writeInt(1)
            pc.writeInt(appleTierSingleissueInr!!)
        }
    }

    class SingleMagazineCreator : Parcelable.Creator<SingleMagazine> {
        override fun createFromParcel(pc: Parcel): SingleMagazine {
            // Kotlin evaluates arguments left to right, so in each Int slot the marker readInt
            // runs before the value readInt. A marker of 0 uses up one int and gives null; any
            // other marker is followed by reading the next int as the value.
            return SingleMagazine(
                pc.readString(),
                pc.readString(),
                pc.readString(),
                pc.readString(),
                pc.readString(),
                pc.readString(),
                pc.readString(),
                pc.readString(),
                pc.readString(),
                if (pc.readInt() == 0) null else pc.readInt(),
                pc.readString(),
                if (pc.readInt() == 0) null else pc.readInt(),
            )
        }

        override fun newArray(size: Int): Array<SingleMagazine?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SingleMagazine> = SingleMagazineCreator()
    }
}
