/*
 * Type token for Gson to deserialize a response body into a JsonObject.
 */
package app.home

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

class ResponseTypeToken : TypeToken<JsonObject>() {
}
