package com.garvefen.vikatan.subscribe.deeplink

import com.google.gson.reflect.TypeToken
import com.google.gson.JsonObject

/**
 * Subclassing TypeToken keeps the full type JsonObject at runtime for Gson.
 */
internal class ResponseTypeToken : TypeToken<JsonObject>()
