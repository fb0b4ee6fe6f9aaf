package app.ui.fragments

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

/**
 * Lets Gson parse a response into a raw JsonObject tree.
 */
class ResponseTypeToken : TypeToken<JsonObject>()
