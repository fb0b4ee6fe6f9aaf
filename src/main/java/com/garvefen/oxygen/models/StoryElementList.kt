/*
 * Carries story elements and a selected index across a Parcel. The Parcel constructor must read in
 * the order writeToParcel writes: the typed list, then the int.
 */
package com.garvefen.oxygen.models

import android.os.Parcel
import android.os.Parcelable
import com.garvefen.oxygen.models.story.StoryElement

/**
 * The photos handed to the image preview screen, with the one to open first.
 */
class StoryElementList() : Parcelable {

    var mItems: ArrayList<StoryElement> = ArrayList()

    var mSelectedItem: Int = 0

    constructor(parcel: Parcel) : this() {
        // The Elvis fallback keeps mItems non-null if the parcel yields no list.
        mItems = parcel.createTypedArrayList(StoryElement.CREATOR) ?: ArrayList()
        mSelectedItem = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(mItems)
        parcel.writeInt(mSelectedItem)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StoryElementList> {
        override fun createFromParcel(parcel: Parcel): StoryElementList {
            return StoryElementList(parcel)
        }

        override fun newArray(size: Int): Array<StoryElementList?> {
            return arrayOfNulls(size)
        }
    }
}
