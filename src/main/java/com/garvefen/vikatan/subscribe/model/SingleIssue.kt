/*
 * Models one purchasable magazine issue with its prices, access state, chosen subscription option
 * and in-app purchase product. Gson reads it from JSON, and it passes between Android components
 * as a Parcelable. writeToParcel emits the fields in declaration order, with a presence int before
 * each nullable number or boolean. The nested subscription list is written as a presence int, a
 * count and then each element's own data. createFromParcel must consume exactly that sequence, so
 * changing a field's position or encoding in only one method shifts every later read.
 */
package com.garvefen.vikatan.subscribe.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SingleIssue(
        @SerializedName("name")
        @Expose
        val name: String? = null,

        @SerializedName("issue_id")
        @Expose
        val issueId: String? = null,
        @SerializedName("regular_price")
        @Expose
        val regularPrice: Int? = null,
        @SerializedName("offer_price")
        @Expose
        val offerPrice: Int? = null,
        @SerializedName("save")
        @Expose
        val save: Int? = null,
        @SerializedName("wrapper")
        @Expose
        val wrapper: String? = null,
        @SerializedName("mid")
        @Expose
        val mid: Int? = null,
        @SerializedName("access")
        @Expose
        val access: Boolean? = null,

        @SerializedName("selected_item")
        @Expose
        var selectedItem: Int? = 0,

        @SerializedName("sub_type")
        @Expose
        var subscriptionType: String? = null,

        @SerializedName("subscription")
        @Expose
        var subscriptions: ArrayList<AllMagSubscription>? = null,

        @SerializedName("google_iap")
        @Expose
        val googleProductId: String? = null,
        @SerializedName("iap_type")
        @Expose
        val googleProducttype: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(issueId)
        if (regularPrice == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(regularPrice)
        }
        if (offerPrice == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(offerPrice)
        }
        if (save == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(save)
        }
        parcel.writeString(wrapper)
        if (mid == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(mid)
        }
        if (access == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // After its flag, access is stored as 1 for true and 0 for false. So true writes 1,1,
            // false writes 1,0 and null writes a single 0.
            parcel.writeInt(if (access) 1 else 0)
        }

        // selectedItem defaults to 0 rather than null, so an instance built without it writes 1
        // then 0 here.
        if (selectedItem == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(selectedItem!!)
        }

        parcel.writeString(subscriptionType)

        if (subscriptions == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The count goes before the elements so the reader knows how many to consume. An empty
            // list writes 1 then 0 and reads back as an empty list, not null. Each element then
            // writes its own data inline through its writeToParcel.
            parcel.writeInt(subscriptions!!.size)
            subscriptions?.forEach { subscription ->
                subscription.writeToParcel(parcel, flags)
            }
        }

        parcel.writeString(googleProductId)
        parcel.writeString(googleProducttype)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SingleIssue> {
        override fun createFromParcel(parcel: Parcel): SingleIssue {
            // Kotlin evaluates the arguments left to right, so each presence read lines up with
            // its matching write. The eighth argument turns the stored int back into a Boolean by
            // comparing it with 0.
            return SingleIssue(
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else mutableListOf<AllMagSubscription>().apply {

                        // Reads the element count, then rebuilds that many AllMagSubscription
                        // items from the same Parcel through its CREATOR, in the order they were
                        // written.
                        repeat(parcel.readInt()) {
                            this.add(AllMagSubscription.CREATOR.createFromParcel(parcel))
                        }

                    } as ArrayList<AllMagSubscription>?,
                    parcel.readString(),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<SingleIssue?> {
            return arrayOfNulls(size)
        }
    }
}
