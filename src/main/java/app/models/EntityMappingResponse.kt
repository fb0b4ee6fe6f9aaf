/*
 * Gson model that maps string keys to EntityModel objects, read from the "entity_id_mapping" JSON
 * object.
 */
package app.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EntityMappingResponse {

    @SerializedName("entity_id_mapping")
    @Expose
    val entityIdMapping: HashMap<String, EntityModel> = HashMap()
}
