/*
 * Captures JsonObject as a Gson TypeToken, so parsed data stays an untyped JSON tree.
 */
package com.garvefen.vikatan.subscribe

import com.google.gson.reflect.TypeToken
import com.google.gson.JsonObject
class PaymentOptionResponseTypeTokenH : TypeToken<JsonObject>()
