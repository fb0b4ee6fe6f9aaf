/*
 * Gson type token subclass whose captured type is ErrorResponseEvolok.
 */
package com.garvefen.vikatan.ui.main.activities

import com.google.gson.reflect.TypeToken
import com.garvefen.vikatan.ui.main.models.ErrorResponseEvolok

class ErrorResponseEvolokTypeToken : TypeToken<ErrorResponseEvolok>()
