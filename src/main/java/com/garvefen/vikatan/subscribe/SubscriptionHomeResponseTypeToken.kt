/*
 * Captures SubscriptionHomeResponse as a runtime Type so Gson can build that model.
 */
package com.garvefen.vikatan.subscribe

import com.google.gson.reflect.TypeToken
import com.garvefen.vikatan.subscribe.model.SubscriptionHomeResponse

class SubscriptionHomeResponseTypeToken : TypeToken<SubscriptionHomeResponse>()
