package app.json

import org.json.JSONObject

/**
 * A model that can write itself as a JSON object.
 */
interface JsonSerializable {
    fun toJson(): JSONObject?
}
