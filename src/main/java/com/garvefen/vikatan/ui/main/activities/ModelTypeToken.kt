/*
 * Captures JsonObject as a Gson TypeToken through an anonymous-free subclass.
 */
package com.garvefen.vikatan.ui.main.activities

import com.google.gson.reflect.TypeToken
import com.google.gson.JsonObject
class ModelTypeToken : TypeToken<JsonObject>()
