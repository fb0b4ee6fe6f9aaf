/*
 * Holds one e-book category menu entry, which Gson fills from the JSON keys cid, cn_tamil and
 * img_url, and carries it through Android Parcels as three strings, any of which may be null.
 */
package com.garvefen.vikatan.ui.main.models.ebook

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class EbookTopMenu(

     @field:Expose @field:SerializedName("cid")
     val categoryId: String? = null,

     @field:Expose @field:SerializedName("cn_tamil")
     val categoryNameTamil: String? = null,

     @field:Expose @field:SerializedName("img_url")
     val imgUrl: String? = null

) : Parcelable {

     companion object CREATOR : Parcelable.Creator<EbookTopMenu> {

          override fun createFromParcel(parcel: Parcel): EbookTopMenu {
               // Reads in the order writeToParcel writes: category id, Tamil name, image URL; a
               // swapped pair would put values into the wrong fields without any error.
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

          out.writeString(categoryId)

          out.writeString(categoryNameTamil)

          out.writeString(imgUrl)

     }

}
