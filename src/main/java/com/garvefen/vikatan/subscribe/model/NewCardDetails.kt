/*
 * Holds the details of a new payment card, mapped to snake_case JSON keys through Gson, and passes
 * them between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel must
 * handle the fields in the same order: six strings, then the nullable save flag.
 */
package com.garvefen.vikatan.subscribe.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every field is mutable and nullable, so a partly filled card can be built and parcelled. An
 * unset string goes through the Parcel as null and reads back as null.
 */
data class NewCardDetails(
        @Expose
        @SerializedName("card_name")
        var cardName: String? = null,
        @Expose
        @SerializedName("card_number")
        var cardNumber: String? = null,
        @Expose
        @SerializedName("expiry_month")
        var expiryMonth: String? = null,
        @Expose
        @SerializedName("expiry_year")
        var expiryYear: String? = null,
        @Expose
        @SerializedName("cvv")
        var cvv: String? = null,
        @Expose
        @SerializedName("card_holder_name")
        var cardHolderName: String? = null,
        @Expose
        @SerializedName("save_card")
        var saveCard: Int? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cardName)
        parcel.writeString(cardNumber)
        parcel.writeString(expiryMonth)
        parcel.writeString(expiryYear)
        parcel.writeString(cvv)
        parcel.writeString(cardHolderName)
        // A leading flag tells whether the value that follows is present
        if (saveCard == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(saveCard!!)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NewCardDetails> {
        override fun createFromParcel(parcel: Parcel): NewCardDetails {
            // Reads must follow the write order exactly. For the last argument, saveCard = 1 was
            // written as 1 then 1, and null as a single 0. The second int is read only when the
            // first is non-zero.
            return NewCardDetails(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt())
        }

        override fun newArray(size: Int): Array<NewCardDetails?> {
            return arrayOfNulls(size)
        }
    }
}
