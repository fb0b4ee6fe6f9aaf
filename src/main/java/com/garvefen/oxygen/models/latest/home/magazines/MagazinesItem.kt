/*
 * Gson maps a magazine with its issues into this class; name starts as an empty string rather than
 * null.
 */
package com.garvefen.oxygen.models.latest.home.magazines

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A magazine with its latest issues.
 */
class MagazinesItem {

    @SerializedName("entity-id")
    @Expose
    var entityId: Int? = null

    @SerializedName("name")
    @Expose
    var name: String = ""

    @SerializedName("issues")
    @Expose
    var issues: List<IssuesItem>? = null
}
