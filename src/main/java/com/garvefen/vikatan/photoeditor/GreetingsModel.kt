/*
 * Holds the greetings screen settings parsed by Gson (banner, titles, category page background and
 * the list of categories) and passes them between components as a Parcelable. The parcel layout is
 * five strings, then an int flag for whether categories is non-null, then the list size and each
 * Categories record written inline.
 */
package com.garvefen.vikatan.photoeditor

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class GreetingsModel(
    @field:Expose
    @field:SerializedName("banner_image_url")
    val bannerImageUrl: String? = null,
    @field:Expose
    @field:SerializedName("greet_title")
    val greetTitle: String? = null,
    @field:Expose
    @field:SerializedName("category_page_title")
    val categoryPageTitle: String? = null,
    @field:Expose
    @field:SerializedName("category_page_bg")
    val categoryPageBg: String? = null,
    @field:Expose
    @field:SerializedName("image_page_title")
    val imagePageTitle: String? = null,
    @field:Expose
    @field:SerializedName("categories")
    val categories: List<Categories>? = null

): Parcelable {
    companion object CREATOR: Parcelable.Creator<GreetingsModel> {
        override fun createFromParcel(parcel: Parcel): GreetingsModel {
            val bannerImageUrl = parcel.readString()
            val greetTitle = parcel.readString()
            val categoryPageTitle = parcel.readString()
            val categoryPageBg = parcel.readString()
            val imagePageTitle = parcel.readString()
            val categories: ArrayList<Categories>?
            if (parcel.readInt() == 0) {
                categories = null
            } else {
                val size = parcel.readInt()
                categories = ArrayList(size)
                var i = 0
                // Each record is read with Categories.CREATOR directly because writeToParcel
                // writes them inline, with no class name or per-item marker. A size of 0 gives an
                // empty list, not null.
                while (i != size) {
                    categories.add(Categories.CREATOR.createFromParcel(parcel))
                    i++
                }
            }
            return GreetingsModel(bannerImageUrl, greetTitle, categoryPageTitle, categoryPageBg, imagePageTitle, categories)
        }

        override fun newArray(size: Int): Array<GreetingsModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(bannerImageUrl)
        out.writeString(greetTitle)
        out.writeString(categoryPageTitle)
        out.writeString(categoryPageBg)
        out.writeString(imagePageTitle)
        // Example: two categories are written as 1, 2, then two name/list/background records,
        // matching the read loop in createFromParcel.
        if (categories == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(categories.size)
            categories.forEach {
                it.writeToParcel(out,flags)
            }
        }

    }
}
