/*
 * Wraps a list of Story objects so the whole list can be passed as one Parcelable.
 */
package com.garvefen.vikatan.ui.main.models

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.garvefen.oxygen.models.story.Story
import java.util.ArrayList

@SuppressLint("ParcelCreator")
class StoryListModel : Parcelable {

    var storyList: List<Story> = ArrayList()

    constructor(storyList: List<Story>) {
        this.storyList = storyList
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "StoriesList{" +
            "storyList=" + storyList +
            '}'
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeTypedList stores the count and then each Story without a class name, so the parcel
        // constructor must rebuild the list with Story.CREATOR.
        dest.writeTypedList(storyList)
    }

    constructor(parcel: Parcel) {
        // The !! throws only on a null-list marker, which writeToParcel never produces because
        // storyList is non-nullable.
        this.storyList = parcel.createTypedArrayList(Story.CREATOR)!!
    }

    class StoryListCreator: Parcelable.Creator<StoryListModel> {
        override fun createFromParcel(parcel: Parcel): StoryListModel {
            return StoryListModel(parcel)
        }

        override fun newArray(size: Int): Array<StoryListModel?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR = StoryListCreator()
    }
}
