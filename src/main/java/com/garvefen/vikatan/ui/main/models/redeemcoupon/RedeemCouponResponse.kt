/*
 * Holds a coupon redemption reply: Gson fills msg, status and the subs_list array of
 * RedeemSubscriptionList entries. writeToParcel writes it as two strings, a presence flag, a count
 * and each entry's own fields. createFromParcel reads that same sequence back and hands each entry
 * to RedeemSubscriptionList's CREATOR, so both classes must agree on the entry layout.
 */
package com.garvefen.vikatan.ui.main.models.redeemcoupon

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RedeemCouponResponse(
    @SerializedName("msg") @Expose val msg: String? = null,
    @SerializedName("status") @Expose val status: String? = null,
    @SerializedName("subs_list") @Expose val subscriptionList: List<RedeemSubscriptionList>? = null,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(msg)
        parcel.writeString(status)
        // A leading 0/1 flag marks a null or present list
        val list = subscriptionList
        if (list == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The count tells the reader how many entries follow; for two entries the stream is 1,
            // 2, then each entry's four strings.
            parcel.writeInt(list.size)
            for (item in list) {
                item.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "RedeemCouponResponse(msg=$msg, status=$status, subscriptionPlanList=$subscriptionList)"
    }


    companion object CREATOR : Parcelable.Creator<RedeemCouponResponse> {
        override fun createFromParcel(parcel: Parcel): RedeemCouponResponse {
            val msg = parcel.readString()
            val status = parcel.readString()
            val list: ArrayList<RedeemSubscriptionList>?
            if (parcel.readInt() == 0) {
                list = null
            } else {
                val size = parcel.readInt()
                list = ArrayList(size)
                var i = 0
                while (i != size) {
                    list.add(RedeemSubscriptionList.CREATOR.createFromParcel(parcel))
                    i++
                }
            }
            return RedeemCouponResponse(msg, status, list)
        }

        override fun newArray(size: Int): Array<RedeemCouponResponse?> {
            return arrayOfNulls(size)
        }
    }
}
