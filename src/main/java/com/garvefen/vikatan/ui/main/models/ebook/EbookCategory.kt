/*
 * Models one named group of e-books from a JSON response and carries it through a Parcel, nesting
 * each Ebook's own Parcel data inside its own.
 */
package com.garvefen.vikatan.ui.main.models.ebook

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class EbookCategory(
    @Expose
    @SerializedName("ctitle")
    var categoryTitle: String? = null,

    @Expose
    @SerializedName("alist")
    var eBookList: List<Ebook>? = null

): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Layout: the title, then 1 if the list exists or 0 if it is null, then the count and each
     * Ebook written in place. Two books give title, 1, 2, then twenty-one strings per book. An
     * empty list gives 1, 0 and reads back as empty rather than null.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(categoryTitle)

        if (eBookList == null) {
            out.writeInt(0)
        } else {

            val size = eBookList?.size
            size.let {
                out.writeInt(1)
                out.writeInt(it!!)
                for (menu in eBookList!!) {
                    menu.writeToParcel(out, flags)
                }
            }
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<EbookCategory> = object : Parcelable.Creator<EbookCategory> {
            override fun createFromParcel(input: Parcel): EbookCategory {
                val categoryTitle = input.readString()

                val buyDetail: ArrayList<Ebook>?
                val null_Price = input.readInt()

                // Mirrors the writer: flag 0 means the list was null and no count follows. Any
                // other value means a count follows, and that many Ebooks are read one after
                // another from the current position.
                if (null_Price == 0) {
                    buyDetail = null
                } else {
                    val price_count = input.readInt()
                    buyDetail = ArrayList(price_count)
                    for (i in 0 until price_count) {
                        buyDetail.add(Ebook.CREATOR.createFromParcel(input))
                    }
                }


                return EbookCategory(categoryTitle, buyDetail)
            }

            override fun newArray(size: Int): Array<EbookCategory?> {
                return arrayOfNulls(size)
            }
        }
    }

}
