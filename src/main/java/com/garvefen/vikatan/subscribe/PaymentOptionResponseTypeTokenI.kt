package com.garvefen.vikatan.subscribe

import com.google.gson.reflect.TypeToken
import json.JsonObject

/**
 * Subclass keeps JsonObject as a runtime type for Gson despite erasure.
 */
class PaymentOptionResponseTypeTokenI : TypeToken<JsonObject>()
