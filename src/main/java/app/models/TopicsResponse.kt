/*
 * Gson model for the "topics" JSON array as MenuItemModel entries; the list stays null when the
 * key is absent.
 */
package app.models

import com.garvefen.oxygen.models.MenuItemModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TopicsResponse {
    @SerializedName("topics")
    @Expose
    var topics: List<MenuItemModel>? = null
}
