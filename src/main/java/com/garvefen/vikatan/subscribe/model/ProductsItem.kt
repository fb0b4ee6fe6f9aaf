/*
 * Describes one subscription product, with its ids, names, a strip setting and INR and USD prices
 * and offer prices, all kept as strings. Gson reads it from JSON, and it passes between Android
 * components as a Parcelable. The ten strings are written and read back in one fixed order.
 */
package com.garvefen.vikatan.subscribe.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to an empty string, so Kotlin also generates a no-argument constructor.
 */
data class ProductsItem(

	@SerializedName("subid")
	val subid: String = "",

	@SerializedName("sub_price_INR")
	val subPriceINR: String = "",

	@SerializedName("show_sub_strip")
	val showSubStrip: String = "",

	@SerializedName("sub_offer_price_INR")
	val subOfferPriceINR: String = "",

	@SerializedName("ios_uid")
	val iosUid: String = "",

	@SerializedName("magazine_name")
	val magazineName: String = "",

	@SerializedName("sub_price_USD")
	val subPriceUSD: String = "",

	@SerializedName("subsname")
	val subsname: String = "",

	@SerializedName("sub_offer_price_USD")
	val subOfferPriceUSD: String = "",

	@SerializedName("apple_tier_subs_inr")
	val appleTierSubsInr: String = ""
) : Parcelable {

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

	override fun describeContents(): Int = 0

	companion object CREATOR : Parcelable.Creator<ProductsItem> {
		override fun createFromParcel(parcel: Parcel): ProductsItem {
			// The non-null assertions rely on writeToParcel having written ten non-nullable
			// strings. The argument order must match the write order field for field.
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
