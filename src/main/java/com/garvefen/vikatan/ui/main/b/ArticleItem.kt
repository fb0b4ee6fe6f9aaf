package com.garvefen.vikatan.ui.main.b

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * An article suggested by the recommendation service, for the infinite-scroll and
 * recommendation lists.
 */
class ArticleItem {
    @Expose
    @SerializedName("id")
    val id: String? = null

    @Expose
    @SerializedName("title")
    val title: String? = null

    @Expose
    @SerializedName("url")
    val url: String? = null

    @Expose
    @SerializedName("image")
    val image: String? = null
}
