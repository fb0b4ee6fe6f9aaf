/*
 * Wraps the list of issues found under the single_issue JSON key and passes it between Android
 * components as a Parcelable. Each element is handed to SingleIssue's own parcel code.
 */
package com.garvefen.vikatan.subscribe.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SingleIssueAccessResponse(
        @SerializedName("single_issue")
        @Expose
        val singleIssue: ArrayList<SingleIssue>? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (singleIssue == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // A null list writes one 0. A list of two issues writes 1, 2, then each issue's data
            // in turn. An empty list writes 1, 0 and reads back as empty, not null.
            parcel.writeInt(singleIssue.size)
            singleIssue?.forEach { issue ->
                issue.writeToParcel(parcel, flags)
            }

        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SingleIssueAccessResponse> {
        override fun createFromParcel(parcel: Parcel): SingleIssueAccessResponse {
            return SingleIssueAccessResponse(
                    if (parcel.readInt() == 0) null else mutableListOf<SingleIssue>().apply {

                        // Rebuilds as many issues as the stored count, each read by
                        // SingleIssue.CREATOR starting where the previous one ended.
                        repeat(parcel.readInt()) {
                            this.add(SingleIssue.CREATOR.createFromParcel(parcel))
                        }

                    } as ArrayList<SingleIssue>?)
        }

        override fun newArray(size: Int): Array<SingleIssueAccessResponse?> {
            return arrayOfNulls(size)
        }
    }

}
