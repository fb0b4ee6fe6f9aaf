/*
 * Immutable record of an icon path, short-icon flag, text and status flag, read by Gson from the
 * annotated JSON keys; @Parcelize generates its parcel code.
 */
package com.garvefen.oxygen.models.collection

import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class MagazineStatistics(
    @SerializedName("iconpath")
    @Expose
    val iconPath: String? = null,
    @SerializedName("shorticon")
    @Expose
    val shortIcon: Boolean = false,
    @SerializedName("text")
    @Expose
    val text: String? = null,
    @SerializedName("status")
    @Expose
    val status: Boolean = false) : Parcelable
