/*
 * Holds the two coupon lists returned under all_mag_coupon and single_mag_coupon and passes them
 * between Android components as a Parcelable. Each list is written as a presence flag, then its
 * size and each AvailableCoupon's own parcel form; createFromParcel reads the flag and leaves the
 * rest to readCoupons.
 */
package com.garvefen.vikatan.subscribe.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CouponList (
        @Expose @SerializedName("all_mag_coupon") val allMagCoupons:ArrayList<AvailableCoupon>? = null,
        @Expose @SerializedName("single_mag_coupon") val singleMagCoupons:ArrayList<AvailableCoupon>? = null
 ):Parcelable
{


    companion object CREATOR : Parcelable.Creator<CouponList> {
        override fun createFromParcel(parcel: Parcel): CouponList {
            // The first flag belongs to allMagCoupons, and its whole list must be read before the
            // second flag is reached.
            return CouponList(
                   if(parcel.readInt()==0)  null else readCoupons(parcel),
                 if(parcel.readInt()==0)  null else  readCoupons(parcel)
            )
        }

        // Reads a size followed by that many coupons, matching writeToParcel
        private fun readCoupons(parcel: Parcel): ArrayList<AvailableCoupon> {
            val size = parcel.readInt()
            val list = ArrayList<AvailableCoupon>(size)
            for (index in 0 until size) {
                list.add(AvailableCoupon.CREATOR.createFromParcel(parcel))
            }
            return list
        }

        override fun newArray(size: Int): Array<CouponList?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out){
            // A list of two coupons writes 1, 2 and then two coupon records, while an empty list
            // writes 1, 0 and comes back empty rather than null.
            if(allMagCoupons==null)
            {
                writeInt(0)
            }else{
                writeInt(1)
                writeInt(allMagCoupons.size)
                for(item in allMagCoupons){
                    item.writeToParcel(this,flags)
                }
            }
            if(singleMagCoupons==null)
            {
                writeInt(0)
            }else{
                writeInt(1)
                writeInt(singleMagCoupons.size)
                for(item in singleMagCoupons){
                    item.writeToParcel(this,flags)
                }
            }

        }

    }
}
