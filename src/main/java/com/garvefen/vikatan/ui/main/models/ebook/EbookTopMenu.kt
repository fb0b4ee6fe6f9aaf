package com.garvefen.vikatan.ui.main.models.ebook

import android.os.Parcel
import android.os.Parcelable
import rf.a_2
import rf.c_2

data class EbookTopMenu(

     @field:a_2 @field:c_2("cid")
     val categoryId: String? = null,

     @field:a_2 @field:c_2("cn_tamil")
     val categoryNameTamil: String? = null,

     @field:a_2 @field:c_2("img_url")
     val imgUrl: String? = null

) : Parcelable {

     companion object CREATOR : Parcelable.Creator<EbookTopMenu> {

          override fun createFromParcel(parcel: Parcel): EbookTopMenu {
               // The read order must match both the constructor and writeToParcel: categoryId,
               // categoryNameTamil, imgUrl.
               return EbookTopMenu(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
               )
          }

          override fun newArray(size: Int): Array<EbookTopMenu?> {
               return arrayOfNulls(size)
          }

     }

     override fun describeContents(): Int =     0

     override fun writeToParcel(out: Parcel, flags: Int) {

          // writeString keeps nulls, so absent fields read back as null rather than empty.
          out.writeString(categoryId)

          out.writeString(categoryNameTamil)

          out.writeString(imgUrl)

     }

}
