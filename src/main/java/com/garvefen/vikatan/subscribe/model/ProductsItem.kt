package com.garvefen.vikatan.subscribe.model

import android.os.Parcel
import android.os.Parcelable

import rf.c_2

data class ProductsItem(

	@c_2("subid")
	val subid: String = "",

	@c_2("sub_price_INR")
	val subPriceINR: String = "",

	@c_2("show_sub_strip")
	val showSubStrip: String = "",

	@c_2("sub_offer_price_INR")
	val subOfferPriceINR: String = "",

	@c_2("ios_uid")
	val iosUid: String = "",

	@c_2("magazine_name")
	val magazineName: String = "",

	@c_2("sub_price_USD")
	val subPriceUSD: String = "",

	@c_2("subsname")
	val subsname: String = "",

	@c_2("sub_offer_price_USD")
	val subOfferPriceUSD: String = "",

	@c_2("apple_tier_subs_inr")
	val appleTierSubsInr: String = ""
) : Parcelable {

	/**
	 * Ten strings in declaration order, with no presence flags because every field is a non-null
	 * String.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
		writeString(subid)
		writeString(subPriceINR)
		writeString(showSubStrip)
		writeString(subOfferPriceINR)
		writeString(iosUid)
		writeString(magazineName)
		writeString(subPriceUSD)
		writeString(subsname)
		writeString(subOfferPriceUSD)
		writeString(appleTierSubsInr)
	}

	/**
	 * 0 means no file descriptors are written.
	 */
	override fun describeContents(): Int = 0

	companion object CREATOR : Parcelable.Creator<ProductsItem> {
		override fun createFromParcel(parcel: Parcel): ProductsItem {
			// The !! holds because the writer never writes null. The order must match
			// writeToParcel, or values land in the wrong fields.
			return ProductsItem(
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

		override fun newArray(size: Int): Array<ProductsItem?> {
			return arrayOfNulls(size)
		}
	}
}
