/*
 * Holds one magazine's detail as Gson maps it from JSON keys, and carries it between Android
 * components as a Parcelable. writeToParcel lays the fields out in one fixed sequence, and
 * SingleMagazineDetailCreator reads them back in that same sequence, so the two methods must
 * change together. Each nullable nested object is written inline after an int flag; paywallcontent
 * has no flag.
 */
package com.garvefen.vikatan.ui.main.models

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.garvefen.vikatan.subscribe.model.SubscriptionHomeResponse

@SuppressLint("ParcelCreator")
data class SingleMagazineDetailModel(

    @Expose @SerializedName("magazine_id") var magazineId: String?,
    @Expose @SerializedName("mag") var mag: String?,
    @Expose @SerializedName("sub_promo") var subPromo: String?,
    @Expose @SerializedName("desc") var desc: String?,
    @Expose @SerializedName("frequency") var frequency: String?,
    @Expose @SerializedName("issues") var issues: SingleMagazine?,
    @Expose @SerializedName("subs") var subs: MagazineSubscription?,
    @Expose @SerializedName("magazine_wrapper") var magazineWrapper: MagazineWrapper?,
    @Expose @SerializedName("currency") var currency: String?,
    @Expose @SerializedName("status") var status: String?,
    @Expose @SerializedName("recommended_packs") var recommendedPacks: SubscriptionHomeResponse?,
    @Expose @SerializedName("currency_symbol") val currencysymbol: String,
    @Expose @SerializedName("paywallcontent") val paywallcontent: Paywallcontent
): Parcelable {

    /**
     * Returning 0 declares that the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {

        // These five strings come first, matching the creator's first five readString calls; a
        // null string comes back as null.
        out.writeString(magazineId)
        out.writeString(mag)
        out.writeString(subPromo)
        out.writeString(desc)
        out.writeString(frequency)

        // Each nullable object is preceded by a presence flag (0 = null, 1 = present)
        if(issues == null)
        {
            out.writeInt(0)
        }
        else
        {
            out.writeInt(1)
            // Nested objects are written inline without a class name, so the reader must know the
            // type and call that type's CREATOR directly, as createFromParcel does.
            issues!!.writeToParcel(out, flags)
        }

        if(subs == null)
        {
            out.writeInt(0)
        }
        else
        {
            out.writeInt(1)
            subs!!.writeToParcel(out, flags)
        }

        if(magazineWrapper == null)
        {
            out.writeInt(0)
        }
        else
        {
            out.writeInt(1)
            magazineWrapper!!.writeToParcel(out, flags)
        }

        out.writeString(currency)
        out.writeString(status)

        if(recommendedPacks == null)
        {
            out.writeInt(0)
        }
        else
        {
            out.writeInt(1)
            recommendedPacks!!.writeToParcel(out, flags)
        }
        // No flag precedes paywallcontent because its type is non-null, so the reader always calls
        // Paywallcontent.CREATOR right after the currency symbol.
        out.writeString(currencysymbol)
        paywallcontent.writeToParcel(out, flags)
    }

    class SingleMagazineDetailCreator: Parcelable.Creator<SingleMagazineDetailModel> {
        override fun createFromParcel(parcel: Parcel): SingleMagazineDetailModel {

            // Arguments are evaluated left to right, so each read consumes the parcel in write
            // order. For example, with issues null and subs present, the reads see 0 and skip
            // SingleMagazine, then see 1 and pass the following data to
            // MagazineSubscription.CREATOR.
            return SingleMagazineDetailModel(

                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if(parcel.readInt() == 0) {
                    null
                } else {
                    SingleMagazine.CREATOR.createFromParcel(parcel)
                },
                if(parcel.readInt() == 0) {
                    null
                } else {
                    MagazineSubscription.CREATOR.createFromParcel(parcel)
                },
                if(parcel.readInt() == 0) {
                    null
                } else {
                     MagazineWrapper.CREATOR.createFromParcel(parcel)
                },

                parcel.readString(),
                parcel.readString(),

                if(parcel.readInt() == 0) {
                    null
                } else {
                    SubscriptionHomeResponse.CREATOR.createFromParcel(parcel)
                },

                parcel.readString(),
                Paywallcontent.CREATOR.createFromParcel(parcel)
            )
        }

        /**
         * Required by the Parcelable.Creator contract for building arrays of this type; every slot
         * starts null.
         */
        override fun newArray(size: Int): Array<SingleMagazineDetailModel?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SingleMagazineDetailModel> = SingleMagazineDetailCreator()
    }
}
