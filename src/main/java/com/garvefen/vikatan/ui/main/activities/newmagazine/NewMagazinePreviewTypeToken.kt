package com.garvefen.vikatan.ui.main.activities.newmagazine

import com.google.gson.reflect.TypeToken
import qf.n_2

/**
 * Subclassing TypeToken keeps the generic type n_2 available to Gson at runtime.
 */
class NewMagazinePreviewTypeToken : TypeToken<n_2>()
