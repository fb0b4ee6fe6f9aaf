/*
 * Gson model for an entity's name, id and slug; other code can read name and id but not set them,
 * and cannot reach slug at all.
 */
package app.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EntityModel {
    @SerializedName("name")
    @Expose
    var name = ""
        private set

    @SerializedName("id")
    @Expose
    var id = ""
        private set

    @SerializedName("slug")
    @Expose
    private var slug = ""
}
