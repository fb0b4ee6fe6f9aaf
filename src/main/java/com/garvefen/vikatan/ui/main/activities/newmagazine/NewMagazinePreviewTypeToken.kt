package com.garvefen.vikatan.ui.main.activities.newmagazine

import com.google.gson.reflect.TypeToken
import com.google.gson.JsonObject

/**
 * Subclassing TypeToken keeps the generic type JsonObject available to Gson at runtime.
 */
class NewMagazinePreviewTypeToken : TypeToken<JsonObject>()
