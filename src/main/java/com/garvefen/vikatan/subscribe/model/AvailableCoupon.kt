/*
 * Coupon record filled by Gson from the JSON keys in its annotations and passed between Android
 * components as a Parcelable. writeToParcel and CREATOR.createFromParcel must visit the fields in
 * the same order: four strings, closing time, description, view type, then offer amount. Each
 * nullable Int travels as a 0/1 presence flag, followed by its value only when the flag is 1.
 */
package com.garvefen.vikatan.subscribe.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AvailableCoupon (
        @Expose @SerializedName("coupon_code") var coupon:String? = null,
        @Expose @SerializedName("offer_percentage") var offerPercentage:String? = null,
        @Expose @SerializedName("min_amount") val minAmount :String? = null,
        @Expose @SerializedName("user_type") val userType:String ? = null,
        @Expose @SerializedName("closing_at") val closingAt:Int? = null,
        @Expose @SerializedName("coupon_description") val couponDescription:String? = null,
        @Expose @SerializedName("view_type")  val viewType : Int? = null,
        @Expose @SerializedName("offer_amount") var offerAmount : Int? = null
): Parcelable {
    // Callers also read the code under this name.
    var couponCode: String?
        get() = coupon
        set(value) { coupon = value }

    companion object CREATOR : Parcelable.Creator<AvailableCoupon> {
        override fun createFromParcel(parcel: Parcel): AvailableCoupon {
            // Arguments follow constructor order, and a flag of 0 yields null without reading a
            // value, so when closingAt is null the next read is already the description.
            return AvailableCoupon(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if(parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    if(parcel.readInt() == 0) null else parcel.readInt(),
                    if(parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<AvailableCoupon?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out){
            writeString(coupon)
            writeString(offerPercentage)
            writeString(minAmount)
            writeString(userType)
            // Writes the flag and then the value, or flag 0 alone, and the reader uses this flag
            // to decide whether a second int follows.
            if(closingAt!=null)
            {
                writeInt(1)
                writeInt(closingAt)
            }else{
                writeInt(0)
            }
            writeString(couponDescription)
            if(viewType!=null)
            {
                writeInt(1)
                writeInt(viewType)
            }else{
                writeInt(0)
            }
            if(offerAmount!=null)
            {
                writeInt(1)
                // offerAmount is a var, so it cannot be smart cast and needs the non-null
                // assertion.
                writeInt(offerAmount!!)
            }else{
                writeInt(0)
            }
        }

    }
}
