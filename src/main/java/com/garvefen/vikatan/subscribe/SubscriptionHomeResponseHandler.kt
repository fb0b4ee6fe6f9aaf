/*
 * Another JsonObject success callback; its body ignores the response entirely.
 */
package com.garvefen.vikatan.subscribe

import com.google.gson.JsonObject
internal object SubscriptionHomeResponseHandler : (JsonObject) -> Unit {
    override fun invoke(response: JsonObject) { /* ignore */
    }
}
