/*
 * Holds one subscription plan that Gson fills from JSON, with each property tied to its JSON key,
 * and passes it between Android components as a Parcelable. writeToParcel writes all sixteen
 * properties in constructor order, and SingleMagazineCreator reads them back in that same order to
 * rebuild the object, so both sides must change together. Strings go through
 * writeString/readString, which carry null directly, while each nullable Int is preceded by a 0/1
 * presence flag.
 */
package com.garvefen.vikatan.subscribe.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor. The last five
 * properties are var and can change after parsing, and selectedItem and couponPrice start at 0
 * rather than null when not given.
 */
data class SingleMagazine(
    @Expose
    @SerializedName("sub_id")
    val subId: String? = null,

    @Expose
    @SerializedName("period")
    val period: Int? = null,

    @Expose
    @SerializedName("tariff_name")
    val tariffName: String? = null,

    @Expose
    @SerializedName("modules")
    val modules: String? = null,

    @Expose
    @SerializedName("subscription_for")
    val subscriptionFor: String? = null,

    @Expose
    @SerializedName("description")
    val description: String? = null,

    @Expose
    @SerializedName("actual_price_INR")
    val actualPriceINR: Int? = null,

    @Expose
    @SerializedName("actual_price_USD")
    val actualPriceUSD: String? = null,

    @Expose
    @SerializedName("package_type")
    val package_type: String? = null,

    @Expose
    @SerializedName("monthly_price")
    val monthlyPrice: Int? = null,

    @Expose
    @SerializedName("view_type")
    val viewType: Int? = null,

    @Expose
    @SerializedName("selected_item")
    var selectedItem: Int? = 0,
    @Expose
    @SerializedName("coupon_price")
    var couponPrice: Int? = 0,
    @Expose
    @SerializedName("mid")
    var mid: Int? = null,
    @Expose
    @SerializedName("display_name")
    var displayName: String? = null,
    @Expose
    @SerializedName("sub_type")
    var subscriptionType: String? = null

) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SingleMagazine> = SingleMagazineCreator()
    }

    class SingleMagazineCreator : Parcelable.Creator<SingleMagazine> {
        /**
         * Arguments are evaluated left to right, so each flag is read before its value. For
         * example, a period of 12 was written as 1 then 12 and reads back as 12, while a null
         * period wrote only 0 and reads back as null without using up a second Int.
         */
        override fun createFromParcel(parcel: Parcel) =
            SingleMagazine(
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString()
            )

        override fun newArray(size: Int) = arrayOfNulls<SingleMagazine>(size)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {

        out.writeString(subId)
        if (period == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(period)
        }
        out.writeString(tariffName)
        out.writeString(modules)
        out.writeString(subscriptionFor)
        out.writeString(description)

        if (actualPriceINR == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(actualPriceINR)
        }
        out.writeString(actualPriceUSD)
        out.writeString(package_type)
        if (monthlyPrice == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(monthlyPrice)
        }
        if (viewType == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(viewType)
        }

        // selectedItem, couponPrice and mid are var, so Kotlin cannot smart-cast them after the
        // null check, and the !! below only restates that check.
        if (selectedItem == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(selectedItem!!)
        }

        if (couponPrice == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(couponPrice!!)
        }
        if (mid == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(mid!!)
        }

        out.writeString(displayName)
        out.writeString(subscriptionType)
    }
}
