/*
 * Carries the reply to a subscription activation, parsed by Gson from the JSON keys msg, status
 * and collection_ids, and made Parcelable so it can pass between Android components. writeToParcel
 * and the CREATOR must keep the same field order.
 */
package com.garvefen.vikatan.ui.main.models.redeemcoupon

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ActivateSubscriptionResponse(
    @SerializedName("msg") @Expose val msg: String? = null,
    @SerializedName("status") @Expose val status: String? = null,
    @SerializedName("collection_ids") @Expose val collectionIds: String? = null,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(msg)
        parcel.writeString(status)
        parcel.writeString(collectionIds)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ActivateSubscriptionResponse> {
        override fun createFromParcel(parcel: Parcel): ActivateSubscriptionResponse {
            // Arguments are positional, so the three reads must follow the msg, status,
            // collectionIds order written above.
            return ActivateSubscriptionResponse(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ActivateSubscriptionResponse?> {
            return arrayOfNulls(size)
        }
    }
}
