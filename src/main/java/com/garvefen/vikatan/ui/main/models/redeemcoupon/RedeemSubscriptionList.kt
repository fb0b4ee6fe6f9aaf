/*
 * Describes one subscription in a coupon redemption reply, as Gson reads it from sub_id, sub_name,
 * sub_status and access_msg. Only subId and subName are public; subStatus and accessMsg are kept
 * through parceling but cannot be read from outside. RedeemCouponResponse writes and reads lists
 * of these by calling writeToParcel and the CREATOR directly.
 */
package com.garvefen.vikatan.ui.main.models.redeemcoupon

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RedeemSubscriptionList(
    @SerializedName("sub_id") @Expose val subId: String? = null,
    @SerializedName("sub_name") @Expose val subName: String? = null,
    @SerializedName("sub_status") @Expose private val subStatus: String? = null,
    @SerializedName("access_msg") @Expose private val accessMsg: String? = null,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(subId)
        parcel.writeString(subName)
        parcel.writeString(subStatus)
        parcel.writeString(accessMsg)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RedeemSubscriptionList> {
        override fun createFromParcel(parcel: Parcel): RedeemSubscriptionList {
            // The four reads fill the constructor parameters in the order writeToParcel writes
            // them.
            return RedeemSubscriptionList(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<RedeemSubscriptionList?> {
            return arrayOfNulls(size)
        }
    }
}
