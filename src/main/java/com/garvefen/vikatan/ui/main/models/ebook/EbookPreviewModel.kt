/*
 * Holds an e-book preview response, which Gson fills from the JSON keys in the annotations: two
 * nullable Ebook lists and four strings. It also carries that response through Android Parcels.
 * writeToParcel writes each list as a flag, a size and each Ebook's own parcel data, then the four
 * strings, and createFromParcel has to read the same items in the same order.
 */
package com.garvefen.vikatan.ui.main.models.ebook

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class EbookPreviewModel(

     @field:Expose @field:SerializedName("books")
     val books: List<Ebook>? = null,

     @field:Expose @field:SerializedName("similar_books")
     val similarBooks: List<Ebook>? = null,

     @field:Expose @field:SerializedName("statuscode")
     private val statuscode: String? = null,

     @field:Expose @field:SerializedName("statusdescription")
     private val statusdescription: String? = null,

     @field:Expose @field:SerializedName("payment_option")
     private val paymentOption: String? = null,

     @field:Expose @field:SerializedName("currency")
    private val currency: String? = null

) : Parcelable {

     // The e-book preview screen reads the lists under these names.
     val ebooks: List<Ebook>? get() = books
     val relatedEbooks: List<Ebook>? get() = similarBooks

     /**
      * Naming the companion CREATOR gives the class the static CREATOR field that the Android
      * Parcelable mechanism looks up.
      */
     companion object CREATOR : Parcelable.Creator<EbookPreviewModel> {

          override fun createFromParcel(parcel : Parcel) : EbookPreviewModel {

               // A zero flag means the list was written as null
               var ncpBooks : MutableList<Ebook>? = null
               // A non-zero flag means a count and that many Ebook records follow; on 0 nothing
               // more is read and the list stays null.
               if(parcel.readInt() != 0) {

                    val ncpReed : Int = parcel.readInt()
                    ncpBooks = ArrayList(ncpReed)

                    // The range 0..count-1 runs count times: count 3 reads three Ebooks, while
                    // count 0 gives the empty range 0..-1 and leaves an empty but non-null list.
                    for (nS: Int in 0..ncpReed.dec())
                         ncpBooks.plusAssign(
                             Ebook.CREATOR.createFromParcel(parcel)
                         )

               }

               var ncpSimBooks : MutableList<Ebook>? = null
               if(parcel.readInt() != 0) {

                    val ncpReed : Int = parcel.readInt()
                    ncpSimBooks = ArrayList(ncpReed)

                    for (nS: Int in 0..ncpReed.dec())
                         ncpSimBooks.plusAssign(
                             Ebook.CREATOR.createFromParcel(parcel)
                         )

               }

               return  EbookPreviewModel(
                    ncpBooks,
                    ncpSimBooks,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
               )

          }

          override fun newArray(size : Int) : Array<EbookPreviewModel?> {
               return arrayOfNulls(size)
          }

     }

     override fun describeContents() : Int = 0

     override fun writeToParcel(out : Parcel, flags : Int) {

          // An empty list writes 1 and then 0, so null and empty stay distinct after the round
          // trip.
          if(books == null) out.writeInt(0)
          else {

               out.writeInt(1)
               out.writeInt(books.size)

               books.forEach {

                    it.writeToParcel(out, flags)

               }

          }

          if(similarBooks == null) out.writeInt(0)
          else {

               out.writeInt(1)
               out.writeInt(similarBooks.size)

               similarBooks.forEach {

                    it.writeToParcel(out, flags)

               }

          }

          // writeString accepts null, and the strings come after both lists because
          // createFromParcel reads them last.
          out.writeString(statuscode)

          out.writeString(statusdescription)

          out.writeString(paymentOption)

          out.writeString(currency)

     }

}
