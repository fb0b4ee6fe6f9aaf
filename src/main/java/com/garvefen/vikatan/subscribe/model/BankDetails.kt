package com.garvefen.vikatan.subscribe.model

import android.os.Parcel
import android.os.Parcelable
import rf.a_2
import rf.c_2

data class BankDetails (
       @a_2 @c_2("bank_name") var bankName:String? = null,
        @a_2 @c_2("bank_code") var bankCode:String? = null



       ):Parcelable
{

    // Reads bankName and then bankCode, the same order writeToParcel uses. Either one may be null,
    // because readString returns null when null was written.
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

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out){
            writeString(bankName)
            writeString(bankCode)

        }

    }
}
