/*
 * Holds a JSON response that lists the books of one category together with its status and payment
 * fields, and round-trips it through a Parcel. The list goes first, using the same 0/1 presence
 * flag and count scheme as EbookCategory, and the four status strings follow the last book.
 */
package com.garvefen.vikatan.ui.main.models.ebook

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * As a data class, equals and hashCode also compare the private status fields.
 */
data class EbookCategoryDetailModel(
    @Expose
    @SerializedName("books")
    val books: List<Ebook>? = null,

    @Expose
    @SerializedName("statuscode")
    private val statuscode: String? = null,

    @Expose
    @SerializedName("statusdescription")
    private val statusdescription: String? = null,

    @Expose
    @SerializedName("payment_option")
    private val paymentOption: String? = null,

    @Expose
    @SerializedName("currency")
    private val currency: String? = null

): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The four strings come after all the nested Ebook data, so the reader reaches them only after
     * consuming every book. With a null list the Parcel holds 0 followed directly by the four
     * strings.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {

        if (books == null) {
            out.writeInt(0)
        } else {

            val size = books?.size
            size.let {
                out.writeInt(1)
                out.writeInt(it!!)
                for (menu in books!!) {
                    menu.writeToParcel(out, flags)
                }
            }
        }

        out.writeString(statuscode)
        out.writeString(statusdescription)
        out.writeString(paymentOption)
        out.writeString(currency)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<EbookCategoryDetailModel> = object : Parcelable.Creator<EbookCategoryDetailModel> {
            override fun createFromParcel(parcel: Parcel): EbookCategoryDetailModel {

                val eBookList: ArrayList<Ebook>?
                val null_eBookList = parcel.readInt()

                if (null_eBookList == 0) {
                    eBookList = null
                } else {
                    val eBookList_count = parcel.readInt()
                    eBookList = ArrayList(eBookList_count)
                    for (i in 0 until eBookList_count) {
                        eBookList.add(Ebook.CREATOR.createFromParcel(parcel))
                    }
                }


                // These reads start exactly where the last Ebook ended, so any change to Ebook's
                // own layout shifts these values too.
                val statusCode = parcel.readString()
            val statusDescription = parcel.readString()
            val paymentOption  = parcel.readString()
            val currency = parcel.readString()

            return EbookCategoryDetailModel(eBookList, statusCode, statusDescription,
                    paymentOption, currency)
        }

        override fun newArray(size: Int): Array<EbookCategoryDetailModel?> {
            return arrayOfNulls(size)
        }
    }
}
}
