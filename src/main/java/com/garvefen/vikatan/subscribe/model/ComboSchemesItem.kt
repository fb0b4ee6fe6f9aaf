package com.garvefen.vikatan.subscribe.model

import android.os.Parcel
import android.os.Parcelable
import rf.c_2

data class ComboSchemesItem (
        @c_2("sub_price_INR") val subPriceINR:String = "",
        @c_2("offer_msg") val offerMsg:String = "",
        @c_2("sub_name") val subName:String = "",
        @c_2("sub_id") val subId:String = "",
        @c_2("sub_offer_price_INR") val subOfferPriceINR:String = "",
        @c_2("subs_uid") val subsUid:String = "",
        @c_2("mid") val mid:String = "",
        @c_2("discount") val discount:String = "",
        @c_2("sub_period") val subPeriod:String = "",
        @c_2("sub_price_USD") val subPriceUSD:String = "",
        @c_2("sub_offer_price_USD") val subOfferPriceUSD:String = "",
        @c_2("apple_tier_subs_inr") val appleTierSubsInr : String = ""




       ):Parcelable
{

    // The twelve reads must match the twelve writes in writeToParcel one for one. Adding a field
    // means adding it at the same position in both places.
    companion object CREATOR : Parcelable.Creator<ComboSchemesItem> {
        override fun createFromParcel(parcel: Parcel): ComboSchemesItem {
            // The !! is safe here because every field is non-null and is written as is. A parcel
            // that holds a null at any of these positions throws instead.
            return ComboSchemesItem(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!


            )
        }

        override fun newArray(size: Int): Array<ComboSchemesItem?> {
            return arrayOfNulls<ComboSchemesItem?>(size)
        }
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out){
            writeString(subPriceINR)
            writeString(offerMsg)
            writeString(subName)
            writeString(subId)
            writeString(subOfferPriceINR)
            writeString(subsUid)
            writeString(mid)
            writeString(discount)
            writeString(subPeriod)
            writeString(subPriceUSD)
            writeString(subOfferPriceUSD)
            writeString(appleTierSubsInr)

        }

    }
}
