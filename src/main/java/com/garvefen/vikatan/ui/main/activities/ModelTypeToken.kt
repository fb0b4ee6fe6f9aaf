package com.garvefen.vikatan.ui.main.activities

import com.google.gson.reflect.TypeToken
import model.JsonObject

/**
 * Subclassing captures JsonObject as a generic type Gson can read at runtime.
 */
class ModelTypeToken : TypeToken<JsonObject>()
