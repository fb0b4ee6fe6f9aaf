/*
 * Holds the whole e-book landing response and moves it through a Parcel: five optional lists (top
 * menu, menu, the user's e-books, trending and categories) plus four status strings. Each list is
 * written as a presence flag, then a count and each element's own Parcel data. The lists go in the
 * fixed order topmenu, menu, myEbooks, trending, category, and the strings follow.
 * createFromParcel reads the same sequence back with each element type's CREATOR, so the two
 * methods and every nested type's layout must agree. Categories carry their own Ebook lists, so
 * one Parcel can hold three levels of nested data.
 */
package com.garvefen.vikatan.ui.main.models.ebook

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class EbookLanding(
    @Expose
    @SerializedName("topmenu")
    val topmenu: List<EbookTopMenu>? = null,

    @Expose
    @SerializedName("menu")
    val menu: List<EbookMenu>? = null,

    @Expose
    @SerializedName("myebooks")
    val myEbooks: List<EbookTrending>? = null,

    @Expose
    @SerializedName("trending")
    val trending: List<EbookTrending>? = null,

    @Expose
    @SerializedName("category")
    val category: List<EbookCategory>? = null,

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

) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Example: topmenu null, menu with three items and the rest null give 0, then 1, 3 and three
     * EbookMenu records of three strings each, then 0, 0, 0, and finally the four strings.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {


        if (topmenu == null) {
            out.writeInt(0)
        } else {

            val size = topmenu?.size
            size.let {
                out.writeInt(1)
                out.writeInt(it!!)
                for (menu in topmenu!!) {
                    menu.writeToParcel(out, flags)
                }
            }
        }

        if (menu == null) {
            out.writeInt(0)
        } else {

            val size = menu?.size
            size.let {
                out.writeInt(1)
                out.writeInt(it!!)
                // The range menu!! is evaluated before the loop variable exists, so it refers to
                // the property. Inside the body, menu is the current EbookMenu.
                for (menu in menu!!) {
                    menu.writeToParcel(out, flags)
                }
            }
        }

        // myEbooks and trending share the EbookTrending element type but are kept as separate
        // blocks. Swapping their order here or in the reader would swap the two lists.
        if (myEbooks == null) {
            out.writeInt(0)
        } else {

            val size = myEbooks?.size
            size.let {
                out.writeInt(1)
                out.writeInt(it!!)
                for (menu in myEbooks!!) {
                    menu.writeToParcel(out, flags)
                }
            }
        }

        if (trending == null) {
            out.writeInt(0)
        } else {

            val size = trending?.size
            size.let {
                out.writeInt(1)
                out.writeInt(it!!)
                for (menu in trending!!) {
                    menu.writeToParcel(out, flags)
                }
            }
        }

        // Each EbookCategory writes its title and its own flagged Ebook list, so the length of
        // this block depends on every book it contains.
        if (category == null) {
            out.writeInt(0)
        } else {

            val size = category?.size
            size.let {
                out.writeInt(1)
                out.writeInt(it!!)
                for (menu in category!!) {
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
        val CREATOR: Parcelable.Creator<EbookLanding> = object : Parcelable.Creator<EbookLanding> {
            // Reads the five blocks in the writer's order. A 0 flag produces null and skips the
            // count; 1 is followed by the count and that many elements.
            override fun createFromParcel(input: Parcel): EbookLanding {


                val topMenusList: ArrayList<EbookTopMenu>?
                val null_topMenusList = input.readInt()

                if (null_topMenusList == 0) {
                    topMenusList = null
                } else {
                    val topMenusList_count = input.readInt()
                    topMenusList = ArrayList(topMenusList_count)
                    for (i in 0 until topMenusList_count) {
                        topMenusList.add(EbookTopMenu.CREATOR.createFromParcel(input))
                    }
                }


                val menusList: ArrayList<EbookMenu>?
                val null_menusList = input.readInt()

                if (null_menusList == 0) {
                    menusList = null
                } else {
                    val menusList_count = input.readInt()
                    menusList = ArrayList(menusList_count)
                    for (i in 0 until menusList_count) {
                        menusList.add(EbookMenu.CREATOR.createFromParcel(input))
                    }
                }


                val myEbooksList: ArrayList<EbookTrending>?
                val null_myEbooksList = input.readInt()

                if (null_myEbooksList == 0) {
                    myEbooksList = null
                } else {
                    val myEbooksList_count = input.readInt()
                    myEbooksList = ArrayList(myEbooksList_count)
                    for (i in 0 until myEbooksList_count) {
                        myEbooksList.add(EbookTrending.CREATOR.createFromParcel(input))
                    }
                }


                val trendingList: ArrayList<EbookTrending>?
                val null_trendingList = input.readInt()

                if (null_trendingList == 0) {
                    trendingList = null
                } else {
                    val trendingList_count = input.readInt()
                    trendingList = ArrayList(trendingList_count)
                    for (i in 0 until trendingList_count) {
                        trendingList.add(EbookTrending.CREATOR.createFromParcel(input))
                    }
                }


                // EbookCategory.CREATOR consumes each category's nested books itself. That leaves
                // the Parcel at the next category or at the first status string.
                val categoryList: ArrayList<EbookCategory>?
                val null_categoryList = input.readInt()

                if (null_categoryList == 0) {
                    categoryList = null
                } else {
                    val categoryList_count = input.readInt()
                    categoryList = ArrayList(categoryList_count)
                    for (i in 0 until categoryList_count) {
                        categoryList.add(EbookCategory.CREATOR.createFromParcel(input))
                    }
                }


                // The status strings are read only after all five lists, in the order the writer
                // emitted them.
                val statusCode = input.readString()
                val statusDescription = input.readString()
                val paymentOption = input.readString()
                val currency = input.readString()


                // Arguments are passed by position, so their order must match the constructor's
                // declaration order.
                return EbookLanding(
                    topMenusList,
                    menusList,
                    myEbooksList,
                    trendingList,
                    categoryList,
                    statusCode,
                    statusDescription,
                    paymentOption,
                    currency)
            }

            override fun newArray(size: Int): Array<EbookLanding?> {
                return arrayOfNulls(size)
            }
        }
    }
}
