/*
 * Bank name and code, read by Gson from the bank_name and bank_code keys and passed between
 * Android components as a Parcelable.
 */
package com.garvefen.vikatan.subscribe.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BankDetails (
       @Expose @SerializedName("bank_name") var bankName:String? = null,
        @Expose @SerializedName("bank_code") var bankCode:String? = null



       ):Parcelable
{

    companion object CREATOR : Parcelable.Creator<BankDetails> {
        override fun createFromParcel(parcel: Parcel): BankDetails {
            return BankDetails(
                    parcel.readString(),
                    parcel.readString()

            )
        }

        override fun newArray(size: Int): Array<BankDetails?> {
            return arrayOfNulls<BankDetails?>(size)
        }
    }


    override fun describeContents(): Int {
        return 0
    }

    // Writes the name and then the code, the order createFromParcel reads them back, so swapping
    // either side would swap the two fields; either value may be null.
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out){
            writeString(bankName)
            writeString(bankCode)

        }

    }
}
