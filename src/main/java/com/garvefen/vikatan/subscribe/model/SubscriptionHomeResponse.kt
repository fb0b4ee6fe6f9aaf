/*
 * Holds the subscription home payload that Gson fills from the JSON keys named in @SerializedName.
 * It can also be passed between Android components as a Parcelable. The secondary constructor and
 * writeToParcel form a pair: writeToParcel puts the fields into the Parcel in declaration order,
 * and the constructor reads them back in that same order, because a Parcel stores values one after
 * another with no names. Each nullable object, list and Boolean is framed by a leading int, 0 for
 * null and 1 for present, and each list adds its size before its items. CREATOR is the hook
 * Android uses to rebuild an instance, and it hands off to the reading constructor.
 */
package com.garvefen.vikatan.subscribe.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so the class can be built with any subset of values, and any
 * field may be absent after parsing.
 */
data class SubscriptionHomeResponse(
    @field:SerializedName("available_coupons")
    @field:Expose
    val availableCoupons: CouponList? = null,
    @field:SerializedName("special_offers")
    @field:Expose
    val specialOffers: SpecialOffers? = null,
    @field:SerializedName("all_mag_subscription")
    @field:Expose
    val allMagSubscription: ArrayList<AllMagSubscription>? = null,
    @field:SerializedName("single_magazine")
    @field:Expose
    private val singleMagazine: ArrayList<SingleMagazine>? = null,
    @field:SerializedName("single_issue")
    @field:Expose
    var singleIssue: ArrayList<SingleIssue>? = null,
    @field:SerializedName("lifetime")
    @field:Expose
    private val lifetime: Boolean? = null,
    @field:SerializedName("recurring")
    @field:Expose
    private val recurring: Boolean? = null,
    @field:SerializedName("faq")
    @field:Expose
    val faqModel: ArrayList<FaqModel>? = null,
    @field:SerializedName("tab_headlines")
    @field:Expose
    val tabheadlines: ArrayList<String>? = null,
    @field:SerializedName("subscription_packs")
    @field:Expose
    private val subscriptionPacks: ArrayList<AllMagSubscription>? = null,
    @field:SerializedName("monthly_packs")
    @field:Expose
    private val monthlyPacks: ArrayList<AllMagSubscription>? = null
) : Parcelable {

    /**
     * Rebuilds an instance by reading exactly what writeToParcel wrote. Any change to field order
     * or framing on one side must be matched on the other, or every later read lands on the wrong
     * values.
     */
    protected constructor(inParcel: Parcel) : this(
        availableCoupons = if (inParcel.readInt() == 0) null else CouponList.CREATOR.createFromParcel(inParcel),
        specialOffers = if (inParcel.readInt() == 0) null else SpecialOffers.CREATOR.createFromParcel(inParcel),
        allMagSubscription = if (inParcel.readInt() == 0) null else {
            // The presence flag has already been consumed, so the next int is the item count. For
            // example, the sequence 1, 2 followed by two AllMagSubscription bodies gives a list of
            // size 2, while a count of 0 gives an empty list rather than null.
            val size = inParcel.readInt()
            val list = ArrayList<AllMagSubscription>(size)
            for (index in 0 until size) {
                list.add(AllMagSubscription.CREATOR.createFromParcel(inParcel))
            }
            list
        },
        singleMagazine = if (inParcel.readInt() == 0) null else {
            val size = inParcel.readInt()
            val list = ArrayList<SingleMagazine>(size)
            for (index in 0 until size) {
                list.add(SingleMagazine.CREATOR.createFromParcel(inParcel))
            }
            list
        },
        singleIssue = if (inParcel.readInt() == 0) null else {
            val size = inParcel.readInt()
            val list = ArrayList<SingleIssue>(size)
            for (index in 0 until size) {
                list.add(SingleIssue.CREATOR.createFromParcel(inParcel))
            }
            list
        },
        lifetime = if (inParcel.readInt() == 0) null else inParcel.readInt() != 0,
        recurring = if (inParcel.readInt() == 0) null else inParcel.readInt() != 0,
        faqModel = if (inParcel.readInt() == 0) null else {
            val size = inParcel.readInt()
            val list = ArrayList<FaqModel>(size)
            for (index in 0 until size) {
                list.add(FaqModel.CREATOR.createFromParcel(inParcel))
            }
            list
        },
        tabheadlines = inParcel.createStringArrayList(),
        subscriptionPacks = if (inParcel.readInt() == 0) null else {
            val size = inParcel.readInt()
            val list = ArrayList<AllMagSubscription>(size)
            for (index in 0 until size) {
                list.add(AllMagSubscription.CREATOR.createFromParcel(inParcel))
            }
            list
        },
        monthlyPacks = if (inParcel.readInt() == 0) null else {
            val size = inParcel.readInt()
            val list = ArrayList<AllMagSubscription>(size)
            for (index in 0 until size) {
                list.add(AllMagSubscription.CREATOR.createFromParcel(inParcel))
            }
            list
        }
    )

    /**
     * Each nested item writes its own body through its own writeToParcel, so the item classes
     * decide how many values each entry takes.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (availableCoupons == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            availableCoupons.writeToParcel(parcel, flags)
        }
        if (specialOffers == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            specialOffers.writeToParcel(parcel, flags)
        }
        if (allMagSubscription == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(allMagSubscription.size)
            for (subscription in allMagSubscription) {
                subscription.writeToParcel(parcel, flags)
            }
        }
        if (singleMagazine == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(singleMagazine.size)
            for (magazine in singleMagazine) {
                magazine.writeToParcel(parcel, flags)
            }
        }
        // singleIssue is a var, so Kotlin cannot smart-cast it after a null check. Copying it to a
        // local gives one stable reference for both the check and the loop.
        val issues = singleIssue
        if (issues == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(issues.size)
            for (issue in issues) {
                issue.writeToParcel(parcel, flags)
            }
        }
        // A Boolean takes two ints when present: null writes just 0, true writes 1 then 1, and
        // false writes 1 then 0. This matches the two readInt calls in the constructor.
        if (lifetime == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (lifetime) 1 else 0)
        }
        if (recurring == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (recurring) 1 else 0)
        }
        if (faqModel == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(faqModel.size)
            for (model in faqModel) {
                model.writeToParcel(parcel, flags)
            }
        }
        // No presence flag is written here, because writeStringList records null itself as a
        // length of -1. createStringArrayList in the constructor turns that back into null.
        parcel.writeStringList(tabheadlines)
        if (subscriptionPacks == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(subscriptionPacks.size)
            for (subscription in subscriptionPacks) {
                subscription.writeToParcel(parcel, flags)
            }
        }
        if (monthlyPacks == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(monthlyPacks.size)
            for (subscription in monthlyPacks) {
                subscription.writeToParcel(parcel, flags)
            }
        }
    }

    /**
     * Returns 0, meaning the written contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Parcelable framework can find it. newArray only allocates a null-filled
     * array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<SubscriptionHomeResponse> {
        override fun createFromParcel(parcel: Parcel): SubscriptionHomeResponse {
            return SubscriptionHomeResponse(parcel)
        }

        override fun newArray(size: Int): Array<SubscriptionHomeResponse?> {
            return arrayOfNulls(size)
        }
    }
}
