package com.garvefen.vikatan.ui.main.activities

import com.google.gson.reflect.TypeToken
import qf.n_2

/**
 * The subclass lets Gson capture the type argument at runtime for deserialization.
 */
class ConfigResponseTypeToken : TypeToken<n_2>()
