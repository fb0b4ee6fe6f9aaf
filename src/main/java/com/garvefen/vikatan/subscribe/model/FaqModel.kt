package com.garvefen.vikatan.subscribe.model

import android.os.Parcel
import android.os.Parcelable
import rf.a_2
import rf.c_2

data class FaqModel (
        @a_2 @c_2("Qus") val question:String? = null,
        @a_2 @c_2("Ans") val answer:String? = null
 ):Parcelable
{


    // Reads the question and then the answer, the same order writeToParcel uses. Both may be null.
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

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out){
            writeString(question)
            writeString(answer)



        }

    }
}
