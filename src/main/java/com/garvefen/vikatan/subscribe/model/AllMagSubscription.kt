package com.garvefen.vikatan.subscribe.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One subscription plan of the subscription screen. Prices are whole rupees. The plan list and
 * its adapter also write [selected], [couponPrice] and [couponPercentage] while the screen is
 * open.
 */
class AllMagSubscription() : Parcelable {

    @Expose
    @SerializedName("mag_id")
    var magID: Int? = null

    @Expose
    @SerializedName("plan_id")
    var planId: String? = null

    @Expose
    @SerializedName("plan_name")
    var planName: String? = null

    @Expose
    @SerializedName("plan_desc")
    var planDesc: String? = null

    @Expose
    @SerializedName("price")
    var price: Int? = null

    @Expose
    @SerializedName("original_price")
    var originalPrice: Int? = 0

    @Expose
    @SerializedName("offer_price")
    var offerPrice: Int? = null

    @Expose
    @SerializedName("discount_percent")
    var discountPercent: Int? = 0

    /**
     * The suffix shown after the price, such as "/month", or "issues" for plans counted in issues.
     */
    @Expose
    @SerializedName("unit")
    var unit: String? = null

    @Expose
    @SerializedName("validity")
    var validityText: String? = null

    @Expose
    @SerializedName("recommended_label")
    var recommendedLabel: String? = null

    @Expose
    @SerializedName("is_recommended")
    var isRecommended: Boolean = false

    @Expose
    @SerializedName("is_default")
    var isDefault: Boolean = false

    /**
     * The plan code sent with the order.
     */
    @Expose
    @SerializedName("selected_item")
    var selectedItem: String? = null

    @Expose
    @SerializedName("article_title_name")
    var articleTitleName: String? = null

    @Expose
    @SerializedName("article_name")
    var articleName: String? = null

    @Expose
    @SerializedName("display_name")
    var displayName: String? = null

    /**
     * Picks the card layout: 1053 for all-magazine plans, 1054 for single-magazine plans.
     */
    @Expose
    @SerializedName("product_type_id")
    var productTypeId: Int? = null

    @Expose
    @SerializedName("google_iap")
    var googleProductId: String? = null

    @Expose
    @SerializedName("iap_type")
    var googleProductType: String? = null

    @Expose
    @SerializedName("mid")
    var mid: String? = null

    /**
     * The subscription id and order fields sent with the order for this plan.
     */
    @Expose
    @SerializedName("subid")
    var subid: Int? = null

    @Expose
    @SerializedName("order_items")
    var orderItems: String? = null

    @Expose
    @SerializedName("order_type_code")
    var orderTypeCode: String? = null

    @Expose
    @SerializedName("order_mode")
    var orderMode: String? = null

    @Expose
    @SerializedName("coupon_price")
    var couponPrice: Int = 0

    @Expose
    @SerializedName("coupon_percentage")
    var couponPercentage: Int = 0

    /**
     * 1 while the plan is the highlighted one in its list, 0 otherwise.
     */
    var selected: Int = 0

    val viewType: Int?
        get() = productTypeId

    /**
     * How long the plan lasts, as the server words it; "" when it sends none.
     */
    fun validity(): String = validityText ?: ""

    /**
     * Reads the fields in the order [writeToParcel] writes them.
     */
    constructor(parcel: Parcel) : this() {
        magID = parcel.readNullableInt()
        planId = parcel.readString()
        planName = parcel.readString()
        planDesc = parcel.readString()
        price = parcel.readNullableInt()
        originalPrice = parcel.readNullableInt()
        offerPrice = parcel.readNullableInt()
        discountPercent = parcel.readNullableInt()
        unit = parcel.readString()
        validityText = parcel.readString()
        recommendedLabel = parcel.readString()
        isRecommended = parcel.readInt() != 0
        isDefault = parcel.readInt() != 0
        selectedItem = parcel.readString()
        articleTitleName = parcel.readString()
        articleName = parcel.readString()
        displayName = parcel.readString()
        productTypeId = parcel.readNullableInt()
        googleProductId = parcel.readString()
        googleProductType = parcel.readString()
        mid = parcel.readString()
        couponPrice = parcel.readInt()
        couponPercentage = parcel.readInt()
        selected = parcel.readInt()
        subid = parcel.readNullableInt()
        orderItems = parcel.readString()
        orderTypeCode = parcel.readString()
        orderMode = parcel.readString()
    }

    /**
     * A nullable Int is written as a presence flag, 1 or 0, followed by the value only when the
     * flag is 1; SingleIssue and SubscriptionHomeResponse rely on this exact layout when they
     * nest plans in their own parcels.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeNullableInt(magID)
        parcel.writeString(planId)
        parcel.writeString(planName)
        parcel.writeString(planDesc)
        parcel.writeNullableInt(price)
        parcel.writeNullableInt(originalPrice)
        parcel.writeNullableInt(offerPrice)
        parcel.writeNullableInt(discountPercent)
        parcel.writeString(unit)
        parcel.writeString(validityText)
        parcel.writeString(recommendedLabel)
        parcel.writeInt(if (isRecommended) 1 else 0)
        parcel.writeInt(if (isDefault) 1 else 0)
        parcel.writeString(selectedItem)
        parcel.writeString(articleTitleName)
        parcel.writeString(articleName)
        parcel.writeString(displayName)
        parcel.writeNullableInt(productTypeId)
        parcel.writeString(googleProductId)
        parcel.writeString(googleProductType)
        parcel.writeString(mid)
        parcel.writeInt(couponPrice)
        parcel.writeInt(couponPercentage)
        parcel.writeInt(selected)
        parcel.writeNullableInt(subid)
        parcel.writeString(orderItems)
        parcel.writeString(orderTypeCode)
        parcel.writeString(orderMode)
    }

    override fun describeContents(): Int = 0

    private fun Parcel.writeNullableInt(value: Int?) {
        if (value == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(value)
        }
    }

    private fun Parcel.readNullableInt(): Int? = if (readInt() == 0) null else readInt()

    companion object CREATOR : Parcelable.Creator<AllMagSubscription> {
        override fun createFromParcel(parcel: Parcel): AllMagSubscription = AllMagSubscription(parcel)

        override fun newArray(size: Int): Array<AllMagSubscription?> = arrayOfNulls(size)
    }
}
