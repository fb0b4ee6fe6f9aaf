/*
 * Gson model holding the raw JsonObject under the "data" key, or null if that key is absent.
 */
package app.models

import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DataResponse {
    @SerializedName("data")
    @Expose
    private var data: JsonObject? = null
}
