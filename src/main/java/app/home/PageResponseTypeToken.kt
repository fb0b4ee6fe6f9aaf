/*
 * Type token letting Gson deserialize a response into a raw JsonObject tree.
 */
package app.home

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

class PageResponseTypeToken : TypeToken<JsonObject>() {
}
