/*
 * Gson type token subclass whose captured type is JsonObject.
 */
package com.garvefen.vikatan.ui.main.activities

import com.google.gson.reflect.TypeToken
import com.google.gson.JsonObject

class ConfigResponseTypeToken : TypeToken<JsonObject>()
