/*
 * Describes a magazine subscription offer with an id, name, price, title and two private strings,
 * bound to JSON keys by Gson and passed between components as a Parcelable. showSubStrip and
 * iosUid are private, so outside this class they appear only in equals, hashCode, toString and the
 * parcel. The parcel holds five strings plus a flagged int for subPrice in third place, and the
 * private constructor reads them back in that order.
 */
package com.garvefen.vikatan.ui.main.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MagazineSubscription(
        @Expose
        @SerializedName("subid")
        val subid: String? = null,

        @Expose
        @SerializedName("subsname")
        val subsName: String? = null,

        @Expose
        @SerializedName("subprice")
        val subPrice: Int? = null,

        @Expose
        @SerializedName("show_sub_strip")
        private val showSubStrip: String? = null,

        @Expose
        @SerializedName("ios_uid")
        private val iosUid: String? = null,

        @Expose
        @SerializedName("substitle")
        val subsTitle: String? = null): Parcelable {



    /**
     * All six fields take part, and they match the fields folded into hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MagazineSubscription) return false
        if (subid != other.subid) return false
        if (subsName != other.subsName) return false
        if (subPrice != other.subPrice) return false
        if (showSubStrip != other.showSubStrip) return false
        if (iosUid != other.iosUid) return false
        if (subsTitle != other.subsTitle) return false
        return true
    }

    override fun hashCode(): Int {
        var result = subid?.hashCode() ?: 0
        result = 31 * result + (subsName?.hashCode() ?: 0)
        // subPrice hashes to its own value when present. A price of 99 contributes 99 at this step
        // before the remaining three fields are folded in.
        result = 31 * result + (subPrice?.hashCode() ?: 0)
        result = 31 * result + (showSubStrip?.hashCode() ?: 0)
        result = 31 * result + (iosUid?.hashCode() ?: 0)
        result = 31 * result + (subsTitle?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // subid, subsName, subPrice and subsTitle are labelled with their JSON keys.
        return "MagazineSubscription(" +
                "subid=$subid, " +
                "subsname=$subsName, " +
                "subprice=$subPrice, " +
                "showSubStrip=$showSubStrip, " +
                "iosUid=$iosUid, " +
                "substitle=$subsTitle)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(subid)
        out.writeString(subsName)
        // A price of 99 is written as 1 then 99. A null price writes only 0, so one fewer int sits
        // before showSubStrip.
        if (subPrice == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(subPrice)
        }
        out.writeString(showSubStrip)
        out.writeString(iosUid)
        out.writeString(subsTitle)
    }

    /**
     * The six values are read in write order. The subPrice flag decides whether a second int is
     * consumed, so dropping the flag on either side would shift showSubStrip and iosUid.
     */
    private constructor(ins: Parcel) : this(
            subid = ins.readString(),
            subsName = ins.readString(),
            subPrice = if (ins.readInt() == 0) null else ins.readInt(),
            showSubStrip = ins.readString(),
            iosUid = ins.readString(),
            subsTitle = ins.readString()
    )

    companion object {
        // JvmField makes CREATOR a static field, because Android looks up Parcelable creators by
        // that name. createFromParcel hands off to the private Parcel constructor.
        @JvmField
        val CREATOR: Parcelable.Creator<MagazineSubscription> =
                object : Parcelable.Creator<MagazineSubscription> {
                    override fun newArray(size: Int): Array<MagazineSubscription?> {
                        return arrayOfNulls(size)
                    }

                    override fun createFromParcel(parcel: Parcel): MagazineSubscription {
                        return MagazineSubscription(parcel)
                    }
                }
    }
}
