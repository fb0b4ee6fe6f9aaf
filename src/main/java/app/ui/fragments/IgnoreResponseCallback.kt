/*
 * A JsonObject handler that accepts any response and discards it without reading it.
 */
package app.ui.fragments

import com.google.gson.JsonObject

internal object IgnoreResponseCallback : (JsonObject) -> Unit {
    override fun invoke(json: JsonObject) {
        ignoreResponse(json)
    }

    private fun ignoreResponse(json: JsonObject) = Unit
}
