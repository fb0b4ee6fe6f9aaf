/*
 * Scheme entry of a combo subscription offer, with INR and USD prices, offer text, identifiers and
 * period all held as strings that default to empty in Kotlin, read by Gson from the keys in its
 * annotations. It is passed between Android components as a Parcelable, and writeToParcel emits
 * the twelve fields in constructor order for createFromParcel to read back in that same order.
 */
package com.garvefen.vikatan.subscribe.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ComboSchemesItem (
        @SerializedName("sub_price_INR") val subPriceINR:String = "",
        @SerializedName("offer_msg") val offerMsg:String = "",
        @SerializedName("sub_name") val subName:String = "",
        @SerializedName("sub_id") val subId:String = "",
        @SerializedName("sub_offer_price_INR") val subOfferPriceINR:String = "",
        @SerializedName("subs_uid") val subsUid:String = "",
        @SerializedName("mid") val mid:String = "",
        @SerializedName("discount") val discount:String = "",
        @SerializedName("sub_period") val subPeriod:String = "",
        @SerializedName("sub_price_USD") val subPriceUSD:String = "",
        @SerializedName("sub_offer_price_USD") val subOfferPriceUSD:String = "",
        @SerializedName("apple_tier_subs_inr") val appleTierSubsInr : String = ""




       ):Parcelable
{

    companion object CREATOR : Parcelable.Creator<ComboSchemesItem> {
        override fun createFromParcel(parcel: Parcel): ComboSchemesItem {
            // Every read is asserted with !!, so a null from readString throws here; parcels
            // written by writeToParcel below never hold null, because every field is non-nullable.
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

    // The twelve values are plain strings with no presence flags, so a reordered or dropped write
    // shifts every later field; for example, dropping mid would load the discount into mid and the
    // period into discount.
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
