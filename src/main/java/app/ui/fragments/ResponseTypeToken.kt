package app.ui.fragments

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

/**
 * Keeps JsonObject as a runtime Type for Gson despite erasure.
 * Lets Gson parse a response into a raw JsonObject tree.
 */
internal class ResponseTypeToken : TypeToken<JsonObject>()
