/*
 * One FAQ entry, a question and its answer, read by Gson from the Qus and Ans keys and passed
 * between Android components as a Parcelable.
 */
package com.garvefen.vikatan.subscribe.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class FaqModel (
        @Expose @SerializedName("Qus") val question:String? = null,
        @Expose @SerializedName("Ans") val answer:String? = null
 ):Parcelable
{


    companion object CREATOR : Parcelable.Creator<FaqModel> {
        override fun createFromParcel(parcel: Parcel): FaqModel {
            return FaqModel(
                    parcel.readString(),
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<FaqModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    // Writes the question first and the answer second, the order createFromParcel reads them in;
    // either may be null.
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out){
            writeString(question)
            writeString(answer)



        }

    }
}
