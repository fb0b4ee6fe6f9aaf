/*
 * Describes one subscription scheme parsed by Gson from JSON keys such as sub_name and the INR and
 * USD prices, and carries it between Android components as a Parcelable. writeToParcel and the
 * secondary constructor mirror each other field by field, because a Parcel holds values in order
 * with no names. Every field except products is a non-null String, written and read directly. Only
 * products is nullable, so it alone is framed with a presence flag and a count.
 */
package com.garvefen.vikatan.subscribe.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * No parameter has a default, so every value must be supplied when the class is built directly.
 */
data class SubscriptionSchemesItem(

    @field:SerializedName("issue_uid")
    private val issueUid: String,

    @field:SerializedName("sub_name")
    val subName: String,

    @field:SerializedName("issue_id")
    val issueId: String,

    @field:SerializedName("sub_id")
    val subId: String,

    @field:SerializedName("sub_offer_price_INR")
    val subOfferPriceINR: String,

    @field:SerializedName("issue_price_INR")
    val issuePriceINR: String,

    @field:SerializedName("mid")
    val mid: String,

    @field:SerializedName("subs_msg")
    private val subsMsg: String,

    @field:SerializedName("sub_period")
    val subPeriod: String,

    @field:SerializedName("products")
    private val products: List<ProductsItem>?,

    @field:SerializedName("sub_price_INR")
    private val subPriceINR: String,

    @field:SerializedName("issue_price_USD")
    private val issuePriceUSD: String,

    @field:SerializedName("img_url")
    val imgUrl: String,

    @field:SerializedName("apple_tier_singleissue_inr")
    private val appleTierSingleissueInr: String,

    @field:SerializedName("subs_uid")
    private val subsUid: String,

    @field:SerializedName("subs_status")
    private val subsStatus: String,

    @field:SerializedName("sub_price_USD")
    private val subPriceUSD: String,

    @field:SerializedName("sub_offer_price_USD")
    private val subOfferPriceUSD: String,

    @field:SerializedName("apple_tier_subs_inr")
    private val appleTierSubsInr: String

) : Parcelable {

    /**
     * Each readString()!! throws NullPointerException if the Parcel holds null at that slot, so
     * the expected input is a parcel written by writeToParcel. Reads follow the exact write order,
     * with products read between subPeriod and subPriceINR.
     */
    protected constructor(inParcel: Parcel) : this(
        issueUid = inParcel.readString()!!,
        subName = inParcel.readString()!!,
        issueId = inParcel.readString()!!,
        subId = inParcel.readString()!!,
        subOfferPriceINR = inParcel.readString()!!,
        issuePriceINR = inParcel.readString()!!,
        mid = inParcel.readString()!!,
        subsMsg = inParcel.readString()!!,
        subPeriod = inParcel.readString()!!,
        products = if (inParcel.readInt() == 0) null else {
            // After a flag of 1, the count follows. A flag of 0 skips both the count and the items
            // and yields null, while a count of 0 yields an empty list rather than null.
            val size = inParcel.readInt()
            val list = ArrayList<ProductsItem>(size)
            for (index in 0 until size) {
                list.add(ProductsItem.CREATOR.createFromParcel(inParcel))
            }
            list
        },
        subPriceINR = inParcel.readString()!!,
        issuePriceUSD = inParcel.readString()!!,
        imgUrl = inParcel.readString()!!,
        appleTierSingleissueInr = inParcel.readString()!!,
        subsUid = inParcel.readString()!!,
        subsStatus = inParcel.readString()!!,
        subPriceUSD = inParcel.readString()!!,
        subOfferPriceUSD = inParcel.readString()!!,
        appleTierSubsInr = inParcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(issueUid)
        parcel.writeString(subName)
        parcel.writeString(issueId)
        parcel.writeString(subId)
        parcel.writeString(subOfferPriceINR)
        parcel.writeString(issuePriceINR)
        parcel.writeString(mid)
        parcel.writeString(subsMsg)
        parcel.writeString(subPeriod)
        // For example, three products write 1, then 3, then each item's body in list order. A null
        // list writes only 0.
        if (products == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(products.size)
            for (item in products) {
                item.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(subPriceINR)
        parcel.writeString(issuePriceUSD)
        parcel.writeString(imgUrl)
        parcel.writeString(appleTierSingleissueInr)
        parcel.writeString(subsUid)
        parcel.writeString(subsStatus)
        parcel.writeString(subPriceUSD)
        parcel.writeString(subOfferPriceUSD)
        parcel.writeString(appleTierSubsInr)
    }

    /**
     * Returns 0, meaning the written contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the CREATOR field to rebuild items. createFromParcel hands off to the
     * reading constructor, and newArray returns a null-filled array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<SubscriptionSchemesItem> {
        override fun createFromParcel(parcel: Parcel): SubscriptionSchemesItem {
            return SubscriptionSchemesItem(parcel)
        }

        override fun newArray(size: Int): Array<SubscriptionSchemesItem?> {
            return arrayOfNulls(size)
        }
    }
}
