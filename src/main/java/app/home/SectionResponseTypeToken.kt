/*
 * Gson type token describing a response parsed as a plain JsonObject.
 */
package app.home

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

class SectionResponseTypeToken : TypeToken<JsonObject>() {
}
