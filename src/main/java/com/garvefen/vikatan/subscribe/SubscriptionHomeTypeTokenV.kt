/*
 * A JsonObject TypeToken that lets Gson parse into a generic JSON tree.
 */
package com.garvefen.vikatan.subscribe

import com.google.gson.reflect.TypeToken
import com.google.gson.JsonObject
class SubscriptionHomeTypeTokenV : TypeToken<JsonObject>()
