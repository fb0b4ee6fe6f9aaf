package com.garvefen.vikatan.subscribe.deeplink

import com.google.gson.reflect.TypeToken
import qf.n_2

/**
 * Subclassing TypeToken keeps the full type n_2 at runtime for Gson.
 */
internal class ResponseTypeToken : TypeToken<n_2>()
