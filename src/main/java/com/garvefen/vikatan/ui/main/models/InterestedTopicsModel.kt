/*
 * Holds a topics response made of a status, a private message and an optional list of
 * MenuItemModel entries, filled from JSON by Gson and passed on as a Parcelable. The list goes
 * into the parcel as a presence flag, then a count, then each item as written by MenuItemModel
 * itself. The Parcel constructor reverses these steps and rebuilds each item through
 * MenuItemModel.CREATOR, so both sides must keep the same layout.
 */
package com.garvefen.vikatan.ui.main.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.garvefen.oxygen.models.MenuItemModel
import java.util.ArrayList

class InterestedTopicsModel(
    @Expose
    @SerializedName("status")
    val status: String? = null,
    @Expose
    @SerializedName("msg")
    private val msg: String? = null,
    @Expose
    @SerializedName("topics")
    val topics: List<MenuItemModel>? = null
): Parcelable {
    /**
     * topics is compared with List equality, which checks the size and then each element in order
     * through MenuItemModel's own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InterestedTopicsModel) return false
        if (status != other.status) return false
        if (msg != other.msg) return false
        if (topics != other.topics) return false
        return true
    }

    override fun hashCode(): Int {
        var result = status?.hashCode() ?: 0
        result = 31 * result + (msg?.hashCode() ?: 0)
        result = 31 * result + (topics?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "InterestedTopicsModel(status=$status, msgResponse=$msg, topics=$topics)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(status)
        out.writeString(msg)
        // The flag keeps null apart from an empty list. Null writes only 0, while an empty list
        // writes 1 and then a count of 0, and it reads back as an empty list.
        if (topics == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(topics.size)
            // Items are appended in list order, so with two topics the stream after msg is 1, 2,
            // item one, item two.
            for (topic in topics) {
                topic.writeToParcel(out, flags)
            }
        }
    }

    private constructor(ins: Parcel) : this(
        status = ins.readString(),
        msg = ins.readString(),
        topics = if (ins.readInt() == 0) null else {
            // Count followed by the items, as written by writeToParcel
            val size = ins.readInt()
            val list = ArrayList<MenuItemModel>(size)
            for (i in 0 until size) {
                list.add(MenuItemModel.CREATOR.createFromParcel(ins))
            }
            list
        }
    )

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<InterestedTopicsModel> {
            override fun newArray(size: Int): Array<InterestedTopicsModel?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(source: Parcel): InterestedTopicsModel {
                return InterestedTopicsModel(source)
            }
        }
    }
}
